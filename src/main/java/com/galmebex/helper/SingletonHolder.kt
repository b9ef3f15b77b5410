package com.galmebex.helper

/**
 * This takes a function with one parameter and returns a field with the type
 * as result of that function.
 *
 * This function has same behaviour as SingleTon Design Pattern.
 *
 * A SingleTon is a class which has only single instance and only that
 * instance is created throughout the lifetime of the program, and the same
 * single instance is used everywhere the class is used.
 */

open class SingletonHolder<out T, in A>(creator: (A) -> T) {

    @Volatile
    private var instance: T? = null
    private var creator: ((A) -> T)? = creator

    fun getInstance(arg: A): T {
        return instance ?: synchronized(this) {
            // Checked again under the lock so only the first caller builds the instance, and later
            // args are ignored. Clearing creator releases whatever the lambda captured.
            instance ?: creator!!(arg).also {
                instance = it
                creator = null
            }
        }
    }
}
