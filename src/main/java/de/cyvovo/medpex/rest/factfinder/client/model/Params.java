package de.cyvovo.medpex.rest.factfinder.client.model;

/**
 * Search parameters of a TagCloudEntry. The app reads no tag cloud, so this model has no fields.
 */
public class Params {
}
