package ru.pelraro.auth.request;

/** Something that ends with a response status: a single request or a chain of them. */
public interface Request {

    enum ResponseStatus {
        OK, ERROR, IO_ERROR
    }

    ResponseStatus getStatus();

    void setStatus(ResponseStatus status);
}
