package app.cache

/**
 * The constructor is private and the class is abstract, so it is never instantiated; only the
 * companion is used.
 */
abstract class DaoHolder private constructor() {

    companion object {

        // instance is volatile to ensure another thread can see if it's been initialized later.
        @Volatile private var instance: ChannelSelectionDao? = null

        fun getInstance(): ChannelSelectionDao {
            if (instance == null) {
                // Only allow one thread to enter the sync block if we haven't initialized yet.
                synchronized(this) {
                    // But also make sure we initialize only once.
                    if (instance == null) {
                        instance =
                            ChannelSelectionDao()
                    }
                }
            }
            // This is non-null here, because the block above assigns it whenever it was still
            // null.
            return instance!!
        }

    }

}
