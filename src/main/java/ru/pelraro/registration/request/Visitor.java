package ru.pelraro.registration.request;

/** Handles the finished steps of RegistrationCmd. */
public interface Visitor {
    void visit(RegCodeCmd cmd);

    void visit(RegTokenCmd cmd);
}
