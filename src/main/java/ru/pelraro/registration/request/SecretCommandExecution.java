/*
 * Same double dispatch as CommandExecution, for the requests SecretVisitor handles.
 */
package ru.pelraro.registration.request;

public interface SecretCommandExecution {
    void onExecuteCommand(SecretVisitor visitor);
}
