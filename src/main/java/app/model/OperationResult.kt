/*
 * Holds an integer result code with optional success and error messages. Equality and hashing
 * cover all three fields, and toString prints each on its own line.
 */
package app.model

class OperationResult(
    val result: Int,
    val successMsg: String = "",
    val errorMsg: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OperationResult) return false

        return result == other.result &&
                successMsg == other.successMsg &&
                errorMsg == other.errorMsg
    }

    override fun hashCode(): Int {
        // Named result1 so that it does not shadow the result property it starts from.
        var result1 = result
        result1 = 31 * result1 + successMsg.hashCode()
        result1 = 31 * result1 + errorMsg.hashCode()
        return result1
    }

    override fun toString(): String {
        return "result=$result\nsuccessMsg=$successMsg\nerrorMsg=$errorMsg"
    }
}
