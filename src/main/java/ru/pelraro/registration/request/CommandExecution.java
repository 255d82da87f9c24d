/*
 * Double-dispatch hook: an implementation passes itself to the matching visit overload.
 */
package ru.pelraro.registration.request;

public interface CommandExecution {
    void onExecuteCommand(Visitor visitor);
}
