/*
 * Wraps typed data with an integer result code and a message.
 */
package co.evrato.fc.mid_core.model

class BaseResponse<T>(
    val result : Int,
    val message : String,
    val data : T
)
