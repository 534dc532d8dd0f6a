/*
 * A Room entity for an agent row, whose equals and hashCode cover all eight properties. Two
 * instances with the same column values are therefore equal and hash alike, which keeps them
 * consistent in sets and maps.
 */
package data.agent

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity keyed on id. Every column has a default, so Agent() builds an empty row with id 0.
 * chat.Agent, the UI user model, builds on it.
 */
@Entity
public open class Agent(

    @PrimaryKey public var id: Int = 0,
    public var avatar: String = "",
    public val role: String = "",
    public var fullName: String = "",
    public val locale: String = "",
    public var isOnline: Boolean = false,
    public var isDisabled: Boolean = false,
    public var isVisible: Boolean = false
) {

    /**
     * The text always begins with "DAgent", whatever the runtime class.
     */
    override fun toString(): String {
        return "DAgent(id=$id, avatar=$avatar, role=$role, fullName=$fullName, " +
                "locale=$locale, isOnline=$isOnline, isDisabled=$isDisabled, isVisible=$isVisible)"
    }

    /**
     * Fields are folded in declaration order with multiplier 31, and booleans count as 1 or 0.
     * Most properties are var, so changing one after the object is stored in a HashSet or used as
     * a map key leaves it in the wrong bucket.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + avatar.hashCode()
        result = result * 31 + role.hashCode()
        result = result * 31 + fullName.hashCode()
        result = result * 31 + locale.hashCode()
        result = result * 31 + (if (isOnline) 1 else 0)
        result = result * 31 + (if (isDisabled) 1 else 0)
        result = result * 31 + (if (isVisible) 1 else 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The is check lets an instance of a subclass equal a plain Agent with the same values,
        // unless that subclass overrides equals.
        if (other !is Agent) return false
        if (id != other.id) return false
        if (avatar != other.avatar) return false
        if (role != other.role) return false
        if (fullName != other.fullName) return false
        if (locale != other.locale) return false
        if (isOnline != other.isOnline) return false
        if (isDisabled != other.isDisabled) return false
        if (isVisible != other.isVisible) return false
        return true
    }
}
