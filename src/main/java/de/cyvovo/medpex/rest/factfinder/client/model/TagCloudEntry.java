/*
 * Data model for one tag cloud entry, read from and written to JSON by Gson through the
 * SerializedName keys on its five fields. Every field starts null, and each can be set with a
 * plain setter or with a fluent method of the same name that returns this, so calls can be
 * chained. equals, hashCode and toString all read the same five fields.
 */
package de.cyvovo.medpex.rest.factfinder.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class TagCloudEntry {
  /**
   * A null field stays null when its key is absent from the JSON, and the getters return it
   * unchanged, so callers must be ready for null.
   */
  @SerializedName("nr")
  private Integer nr = null;

  @SerializedName("params")
  private Params params = null;

  @SerializedName("searchCount")
  private Integer searchCount = null;

  @SerializedName("searchTerm")
  private String searchTerm = null;

  @SerializedName("weight")
  private Double weight = null;

  /**
   * Returning this allows chained construction, for example new
   * TagCloudEntry().nr(1).searchTerm("x").weight(0.5).
   */
  public TagCloudEntry nr(Integer nr) {
    this.nr = nr;
    return this;
  }

  /**
   * Get nr
   * @return nr
  **/
  @ApiModelProperty("")
  public Integer getNr() {
    return nr;
  }

  public void setNr(Integer nr) {
    this.nr = nr;
  }

  public TagCloudEntry params(Params params) {
    this.params = params;
    return this;
  }

  /**
   * Get params
   * @return params
  **/
  @ApiModelProperty("")
  public Params getParams() {
    return params;
  }

  public void setParams(Params params) {
    this.params = params;
  }

  public TagCloudEntry searchCount(Integer searchCount) {
    this.searchCount = searchCount;
    return this;
  }

  /**
   * Get searchCount
   * @return searchCount
  **/
  @ApiModelProperty("")
  public Integer getSearchCount() {
    return searchCount;
  }

  public void setSearchCount(Integer searchCount) {
    this.searchCount = searchCount;
  }

  public TagCloudEntry searchTerm(String searchTerm) {
    this.searchTerm = searchTerm;
    return this;
  }

  /**
   * Get searchTerm
   * @return searchTerm
  **/
  @ApiModelProperty("")
  public String getSearchTerm() {
    return searchTerm;
  }

  public void setSearchTerm(String searchTerm) {
    this.searchTerm = searchTerm;
  }

  public TagCloudEntry weight(Double weight) {
    this.weight = weight;
    return this;
  }

  /**
   * Get weight
   * @return weight
  **/
  @ApiModelProperty("")
  public Double getWeight() {
    return weight;
  }

  public void setWeight(Double weight) {
    this.weight = weight;
  }


  /**
   * Equality is by value over all five fields, and Objects.equals lets two nulls match; because of
   * the getClass check, an instance of a subclass is never equal to a plain TagCloudEntry.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TagCloudEntry tagCloudEntry = (TagCloudEntry) o;
    return Objects.equals(this.nr, tagCloudEntry.nr) &&
        Objects.equals(this.params, tagCloudEntry.params) &&
        Objects.equals(this.searchCount, tagCloudEntry.searchCount) &&
        Objects.equals(this.searchTerm, tagCloudEntry.searchTerm) &&
        Objects.equals(this.weight, tagCloudEntry.weight);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal entries get equal hash codes; changing
    // a field after the entry is put in a HashSet changes its hash.
    return Objects.hash(nr, params, searchCount, searchTerm, weight);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TagCloudEntry {\n");
    
    sb.append("    nr: ").append(toIndentedString(nr)).append("\n");
    sb.append("    params: ").append(toIndentedString(params)).append("\n");
    sb.append("    searchCount: ").append(toIndentedString(searchCount)).append("\n");
    sb.append("    searchTerm: ").append(toIndentedString(searchTerm)).append("\n");
    sb.append("    weight: ").append(toIndentedString(weight)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Indenting each line break by four spaces keeps a multi-line Params dump aligned under its
    // label.
    return o.toString().replace("\n", "\n    ");
  }

}
