/*
 * Gson model of one notification topic from the theme settings, mapping snake_case JSON keys onto
 * the fields.
 */
package co.evrato.fancompanion.ui.topics.model

import com.google.gson.annotations.SerializedName

/**
 * Holds a label, a type, a GMT offset range and separate SNS topic ARNs for dev, staging and prod.
 */
data class Topic(
        val id: String, //string
        val label: String, //string
        @SerializedName("topic_types_list") val type: String, //string
        @SerializedName("gmt_offset_from") val gmtOffsetFrom: Int, //int
        @SerializedName("gmt_offset_to") val gmtOffsetTo: Int, //int
        @SerializedName("sns_topic_arn_dev") val arnDev: String, //string
        @SerializedName("sns_topic_arn_staging") val arnStaging: String, //string
        @SerializedName("sns_topic_arn_prod") val arnProd: String //string
)
