package com.minelin.wahu.bean

/**
 * The chat app's user: its id and the name shown to others.
 */
class User {
    /**
     * Both stay null until set. CoreManager fills them from the preferences.
     */
    var userId: String? = null
    var nickName: String? = null
}
