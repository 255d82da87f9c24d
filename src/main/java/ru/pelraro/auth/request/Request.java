/*
 * Anything that carries a settable status of OK, ERROR or IO_ERROR.
 */
package ru.pelraro.auth.request;

public interface Request {

    enum ResponseStatus {
        OK, ERROR, IO_ERROR
    }

    ResponseStatus getStatus();

    void setStatus(ResponseStatus status);
}
