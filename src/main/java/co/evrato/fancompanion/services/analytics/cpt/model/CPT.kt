/*
 * One CPT event as it is posted: Gson writes these fields as the JSON body, leaving out null ones.
 */
package co.evrato.fancompanion.services.analytics.cpt.model

class CPT(val version: String,
          val event: String,
          val firebaseInstanceId: String,
          val userState: String,
          val screen: CPTScreen,
          val device: CPTDevice,
          val platform: CPTPlatform,
          val element: CPTElement?) {

    class CPTScreen(val name: String?, val type: String)

    class CPTDevice(val advertisingId: String, val os: String)

    class CPTPlatform(val name: String, val version: String, val env: String)

    class CPTElement(val name: String?, val type: String?, val destination: String?)
}
