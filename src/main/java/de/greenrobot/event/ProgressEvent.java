package de.greenrobot.event;

/**
 * Describes the progress of an operation in the range 0-1. This is denoted as progress . This event is typically send
 * to listeners of a running finite operation.
 * 
 * @see ProgressListener
 */
public class ProgressEvent {
    /**
     * Mutable so ProgressEventSupport can reuse one instance, so a listener holding it past the
     * call may see later values.
     */
    private Object sender;
    private float progress;

    public ProgressEvent(Object sender, float progress) {
        super();
        this.sender = sender;
        this.progress = progress;
    }

    public Object getSender() {
        return sender;
    }

    public float getProgress() {
        return progress;
    }

    public void setSender(Object sender) {
        this.sender = sender;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
