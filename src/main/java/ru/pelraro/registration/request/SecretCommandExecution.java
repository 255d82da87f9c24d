package ru.pelraro.registration.request;

/** A step of SecretRegistrationCmd; it hands itself to the visitor. */
public interface SecretCommandExecution {
    void onExecuteCommand(SecretVisitor visitor);
}
