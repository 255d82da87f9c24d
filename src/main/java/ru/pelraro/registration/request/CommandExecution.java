package ru.pelraro.registration.request;

/** A step of RegistrationCmd; it hands itself to the visitor. */
public interface CommandExecution {
    void onExecuteCommand(Visitor visitor);
}
