/*
 * Declares an empty class whose name serves as the storage file's log tag.
 */
package selvalix.common.data.appinstance

class AppStorage
