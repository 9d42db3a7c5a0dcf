package params;

import java.util.Objects;

/**
 * Arguments of one conversation-messages request (slug, number of messages, offset as unix time).
 * DataService keeps it in its pending-request list, so two requests with the same values are equal.
 */
public class ConversationMessagesParams {
    private String conversationSlug;
    private int count;
    private long offset;

    public ConversationMessagesParams() {
    }

    public String getConversationSlug() {
        return conversationSlug;
    }

    public void setConversationSlug(String conversationSlug) {
        this.conversationSlug = conversationSlug;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConversationMessagesParams that = (ConversationMessagesParams) o;
        return count == that.count && offset == that.offset && Objects.equals(conversationSlug, that.conversationSlug);
    }

    @Override
    public int hashCode() {
        return Objects.hash(conversationSlug, count, offset);
    }
}
