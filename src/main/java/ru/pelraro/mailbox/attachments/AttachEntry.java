/*
 * Anything whose size in bytes can be read; Attach implements it.
 */
package ru.pelraro.mailbox.attachments;

public interface AttachEntry {

    long getSize();
}
