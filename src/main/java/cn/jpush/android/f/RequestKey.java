/*
 * Keys a waiting request in PendingCallbacks' map by name and id; equal ids with equal or
 * both-null names make equal keys.
 */
package cn.jpush.android.f;

// The key of a pending request: its name and id.
public final class RequestKey {
    public final String name;
    public final long id;

    public RequestKey(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RequestKey)) {
            return false;
        }
        RequestKey other = (RequestKey) o;
        return this.id == other.id && (this.name == null ? other.name == null : this.name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits first; e.g. id 5 with a null name gives 5 * 31 + 0 =
        // 155.
        return (int) (this.id ^ (this.id >>> 32)) * 31 + (this.name == null ? 0 : this.name.hashCode());
    }
}
