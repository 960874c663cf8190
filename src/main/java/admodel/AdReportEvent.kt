package admodel

/** What an ad report tells the server; code is sent as its action. */
enum class AdReportEvent(val code: Int) {
    SUCCESS(1),
    CLOSE(2),
    CLICK(3),
}
