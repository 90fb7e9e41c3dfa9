/*
 * Contract for loading, saving and removing a persisted Identity.State.
 */
package selvalix.common.data.identity

interface IdentityStorage {
    fun loadStateOrReturnNull(): Identity.State?
    fun save(state: Identity.State)
    fun clear()
}
