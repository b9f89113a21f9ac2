/*
 * Emits each room id in turn to the repository's update flow, so a suspending emit delays later
 * rooms.
 */
package exchange.honeymoney.berizakaz.data.repository

suspend fun emitMessageUpdates(
    allRoomIds: Set<String>,
    repository: MatrixRepository
) {
    allRoomIds.forEach { rid ->
        repository._messagesUpdate.emit(rid)
    }
}
