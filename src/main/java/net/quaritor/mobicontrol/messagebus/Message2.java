package net.quaritor.mobicontrol.messagebus;

import android.os.Bundle;

import java.util.Set;

/**
 * A message on the bus: a topic (the destination listeners subscribe to), an optional action
 * (also called command, channel or state) and a bundle of extras, never null.
 */
public class Message2 {

    private final String topic;
    private final String action;
    private final Bundle data;

    public Message2(final String topic, final String action, final Bundle data) {
        this.topic = topic;
        this.action = action;
        // A null bundle becomes an empty one, so getData, hasKey, equals and hashCode use data
        // without null checks.
        this.data = data == null ? new Bundle() : data;
    }

    public static Message2 create(final String topic) {
        return new Message2(topic, null, null);
    }

    public static Message2 create(final String topic, final String action) {
        return new Message2(topic, action, null);
    }

    public static Message2 create(final String topic, final String action, final Bundle data) {
        return new Message2(topic, action, data);
    }

    public static Message2 forDestination(final String topic) {
        return create(topic);
    }

    public static Message2 forTopic(final String topic) {
        return create(topic);
    }

    /**
     * The argument becomes the topic. The action is null.
     */
    public static Message2 forAction(final String topic) {
        return create(topic);
    }

    public static Message2 forDestinationAndAction(final String topic, final String action) {
        return create(topic, action);
    }

    public String getTopic() {
        return topic;
    }

    public String getDestination() {
        return topic;
    }

    public String getAction() {
        return action;
    }

    /**
     * This getter and the ones below return the same action slot under the names callers use.
     */
    public String getCommand() {
        return action;
    }

    public String getType() {
        return action;
    }

    public String getChannel() {
        return action;
    }

    public String getState() {
        return action;
    }

    public String getText() {
        return action;
    }

    /**
     * This getter and the three below return the same bundle, never null. Adding or removing keys
     * changes hashCode, so don't change a message while it is a map key or set element.
     */
    public Bundle getData() {
        return data;
    }

    public Bundle getExtras() {
        return data;
    }

    public Bundle getExtraData() {
        return data;
    }

    public Bundle getBundle() {
        return data;
    }

    /**
     * Where the message comes from, carried in the action slot.
     */
    public String getSource() {
        return action;
    }

    public boolean isDestination(final String topic) {
        return equal(this.topic, topic);
    }

    /**
     * Both must match. A null action matches only a null argument.
     */
    public boolean isDestination(final String topic, final String action) {
        return isDestination(topic) && isAction(action);
    }

    public boolean isSameDestination(final String topic) {
        return isDestination(topic);
    }

    public boolean hasTopic(final String topic) {
        return isDestination(topic);
    }

    public boolean isTopic(final String topic) {
        return isDestination(topic);
    }

    public boolean matchesTopic(final String topic) {
        return isDestination(topic);
    }

    public boolean hasDestination(final String topic) {
        return isDestination(topic);
    }

    public boolean isAction(final String action) {
        return equal(this.action, action);
    }

    /**
     * True when the action, or the topic, is the given name.
     */
    public boolean hasAction(final String name) {
        return isAction(name) || isDestination(name);
    }

    public boolean isSameAction(final String action) {
        return isAction(action);
    }

    public boolean isSameChannel(final String channel) {
        return isAction(channel);
    }

    public boolean hasState(final String state) {
        return isAction(state);
    }

    /**
     * True when the given name is the message's action or its topic; an empty filter is handled
     * by the caller.
     */
    public boolean matches(final String filter) {
        return isAction(filter) || isDestination(filter);
    }

    /**
     * True when the message is for the given topic or carries the given key.
     */
    public boolean hasKey(final String key) {
        return isDestination(key) || data.containsKey(key);
    }

    public boolean contains(final String key) {
        return hasKey(key);
    }

    public boolean getBoolean(final String key) {
        // A missing key gives false, as Bundle.getBoolean defaults to false.
        return data.getBoolean(key);
    }

    public boolean hasFlag(final String key) {
        return getBoolean(key);
    }

    private static boolean equal(final String a, final String b) {
        // Null-safe: two nulls are equal.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Message2)) {
            return false;
        }
        final Message2 other = (Message2) o;
        // The data is compared by content, not by bundle identity.
        return equal(topic, other.topic) && equal(action, other.action) && sameData(data, other.data);
    }

    private static boolean sameData(final Bundle a, final Bundle b) {
        // Key sets must be equal first. Then each value is compared with equals, so array values
        // match only when they are the same array.
        final Set<String> keys = a.keySet();
        if (!keys.equals(b.keySet())) {
            return false;
        }
        for (String key : keys) {
            final Object va = a.get(key);
            final Object vb = b.get(key);
            if (va == null ? vb != null : !va.equals(vb)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = topic == null ? 0 : topic.hashCode();
        result = 31 * result + (action == null ? 0 : action.hashCode());
        // Only the key set is hashed, not the values. This agrees with equals, because equal
        // messages have equal key sets.
        return 31 * result + data.keySet().hashCode();
    }

    @Override
    public String toString() {
        return "Message{topic='" + topic + "', action='" + action + "', data=" + data + '}';
    }
}
