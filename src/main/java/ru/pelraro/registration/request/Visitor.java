/*
 * Receives double dispatch from CommandExecution, one overload per command type.
 */
package ru.pelraro.registration.request;

public interface Visitor {
    void visit(RegCodeCmd cmd);

    void visit(RegTokenCmd cmd);
}
