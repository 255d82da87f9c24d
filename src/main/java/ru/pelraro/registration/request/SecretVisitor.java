package ru.pelraro.registration.request;

/** Handles the finished steps of SecretRegistrationCmd. */
public interface SecretVisitor {
    void visit(RegQstCmd cmd);

    void visit(CheckCaptchaCmd cmd);

    void visit(CookieRequest request);
}
