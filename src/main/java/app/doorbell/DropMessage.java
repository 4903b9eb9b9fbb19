/*
 * DoorbellMessage that carries a drop reason string. Equality and hash use only why, so why must
 * be non-null for equals and hashCode to work.
 */
package app.doorbell;

public final class DropMessage extends DoorbellMessage
{
    public final String why;

    public DropMessage(final String why) {
        super(0);
        this.why = why;
    }

    public final boolean equals(final Object o) {
        return this == o || (o instanceof DropMessage && this.why.equals(((DropMessage)o).why));
    }

    public int hashCode() {
        return this.why.hashCode();
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Drop(why=");
        sb.append(this.why);
        sb.append(")");
        return sb.toString();
    }
}
