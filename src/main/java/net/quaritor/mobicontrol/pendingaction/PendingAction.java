/*
 * Holds one pending action: its type, a title and description for display, the message to send
 * when it is chosen, an id assigned later, and a priority. The priority starts at the type's
 * default and can be changed with modifyPriority. compareTo orders actions by it, and equals and
 * hashCode include it along with every other field.
 */
package net.quaritor.mobicontrol.pendingaction;

import org.jetbrains.annotations.NotNull;

import net.quaritor.mobicontrol.messagebus.Message2;

/**
 * Class encapsulating info necessary to construct a Pending Action. <br>
 * It also provides a message to be used for activity display if the action is to be dispatched.
 */

public class PendingAction implements Comparable<PendingAction> {
    public static final String INTENT = "intent";

    private final PendingAction2 type;
    private final String title;
    private final String description;
    private final Message2 message;
    /**
     * Starts as type.getPriority() and changes only through modifyPriority.
     */
    private int priority;

    /**
     * Null until setId is called.
     */
    private String id;

    public PendingAction(@NotNull final PendingAction2 type, @NotNull final String title, @NotNull final String description, @NotNull final Message2 message) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.message = message;
        this.priority = type.getPriority();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority(){
        return priority;
    }

    public String getDescription() {
        return description;
    }

    public Message2 getMessage() {
        return message;
    }

    public PendingAction2 getType() {
        return type;
    }

    /**
     * Ascending: the smaller priority value sorts first; for example, 1 compared with 5 gives -4.
     */
    @Override
    public int compareTo(final PendingAction another) {
        // Both actions use their current priority, so the ordering reflects modifyPriority.
        return this.priority - another.getPriority();
    }

    public void modifyPriority(final int priority){
        this.priority = priority;
    }

    /**
     * Equal only when type, title, description, message, id and current priority all match, with
     * null matching only null.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PendingAction that = (PendingAction) o;

        if (priority != that.priority) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;

        return true;
    }

    /**
     * Uses the same six fields as equals, so calling setId or modifyPriority changes the hash. An
     * action inside a hash-based collection must not be changed that way.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + priority;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PendingAction{" +
                "id=" + id +
                ", type=" + type +
                ", priority=" + priority +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", message=" + message +
                '}';
    }
}
