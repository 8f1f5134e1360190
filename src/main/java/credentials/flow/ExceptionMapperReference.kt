package credentials.flow

import op.p_2
import t4.h_2

// Bound function reference that maps a credential exception type and message to an exception.
private class ExceptionMapperReference(
    caller: Any,
) : kotlin.jvm.internal.q_2(2, caller, y4.a_2.a_3::class.java, "getCredentialExceptionTypeToException", "getCredentialExceptionTypeToException\$credentials_play_services_auth(Ljava/lang/String;Ljava/lang/String;)Landroidx/credentials/exceptions/GetCredentialException;", 0), p_2<String, String, h_2> {
    /**
     * The `as` cast throws ClassCastException if the bound receiver is of another type.
     */
    fun mapCredentialException(type: String, message: String): h_2 {
        return (this.receiver as y4.a_2.a_3).b(type, message)
    }

    /**
     * The arity of 2 given to the base matches these two String arguments.
     */
    override fun invoke(type: String, message: String): h_2 {
        return mapCredentialException(type, message)
    }
}
