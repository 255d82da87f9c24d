/*
 * One visit overload per secret sign-up request, chosen by its onExecuteCommand.
 */
package ru.pelraro.registration.request;

public interface SecretVisitor {
    void visit(RegQstCmd cmd);

    void visit(CheckCaptchaCmd cmd);

    void visit(CookieRequest request);
}
