/*
 * User record with project, device and user ids, signature and two Longs.
 */
package co.evrato.fc.mid_core.model

class User(
    val projectId : String,
    val deviceId : String,
    val timeStamp : Long,
    val signature : String,
    val userId : String,
    val signUp : Long
)
