/*
 * Error categories that InitTask and TypeTask pass to BDListener.onError.
 */
package us.renbenix.bigdata.error;

public enum ErrorType {
    TYPES_CHECKER_NULL,
    TYPES_SERVER_INFO_NULL, TYPES_REQUEST_ERROR
}
