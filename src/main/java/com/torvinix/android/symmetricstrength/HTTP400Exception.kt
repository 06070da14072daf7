/*
 * A plain Exception subclass that carries a message and adds no fields.
 */
package com.torvinix.android.symmetricstrength

class HTTP400Exception(message: String) : Exception(message) {

}
