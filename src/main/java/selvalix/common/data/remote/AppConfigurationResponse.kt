/*
 * Mirrors the configuration response: four platform entries, each with a maintenance status
 * holding an on/off flag plus an alert title and message.
 */
package selvalix.common.data.remote

data class AppConfigurationResponse (
	val configuration : ProjectConfiguration
){
	data class ProjectConfiguration (
		val android : AppConfiguration,
		val androidtv : AppConfiguration,
		val fire : AppConfiguration,
		val firetv : AppConfiguration
	){
		data class AppConfiguration (
			val maintenance_status : MaintenanceStatus
		){
			data class MaintenanceStatus (
				val maintenance_mode_enabled : Boolean,
				val alert_title : String,
				val alert_message : String
			)
		}
	}
}
