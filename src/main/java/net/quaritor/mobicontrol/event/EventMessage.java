package net.quaritor.mobicontrol.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Represents a single message to be added to event log.
 * Also implements {@link Parcelable} interface so it can be passed between different components
 * with message bus.
 */
public class EventMessage implements Parcelable {
    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every message, so
     * concurrent calls to getFormattedTime can corrupt output.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat( "HH:mm:ss" );

    // Following static field is required for Parcelable objects - do not remove or change.
    public static final Parcelable.Creator<EventMessage> CREATOR = new Parcelable.Creator<EventMessage>() {
        public EventMessage[] newArray( final int size ) {
            return new EventMessage[size];
        }

        public EventMessage createFromParcel( final Parcel source ) {
            return new EventMessage( source );
        }
    };

    private final EventType type;

    private final String text;

    private final Date time;

    /**
     * Creates a new event message.
     */
    public EventMessage( final EventType type, final Date time, final String text ) {
        this.type = type;
        // Copies the caller's Date so later changes to it do not alter this message; a null time
        // throws here.
        this.time = new Date( time.getTime() );
        this.text = text;
    }

    /**
     * Returns string representation of the message.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append( this.type ).append( '|' );
        // Uses Date.toString here, not the HH:mm:ss format from getFormattedTime.
        sb.append( this.time ).append( '|' );
        sb.append( this.text );
        return sb.toString();
    }

    /**
     * Returns event type
     */
    public EventType getType() {
        return type;
    }

    /**
     * Returns time when event has happened in HH:mm:ss format.
     */
    public String getFormattedTime() {
        return TIME_FORMAT.format( time );
    }

    /**
     * Returns text of the event.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns time when event has happened.
     */
    public Date getTime() {
        // Returns the internal Date itself, so a caller that mutates it changes this message's
        // time.
        return time;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Following method is required for Parcelable objects - do not remove or change.
     */
    public void writeToParcel( final Parcel dest, final int flags ) {
        // The type goes as its ordinal, so reordering or inserting EventType constants breaks
        // messages parcelled by a different build.
        dest.writeInt( type.ordinal() );
        dest.writeString( text );
        dest.writeLong( time.getTime() );
    }

    /**
     * Following method is required for Parcelable objects - do not remove or change.
     */
    EventMessage( final Parcel source ) {
        // Fields must be read in the same order writeToParcel wrote them: ordinal, text, then time
        // in milliseconds.
        type = EventType.values()[source.readInt()];
        text = source.readString();
        time = new Date( source.readLong() );
    }
}
