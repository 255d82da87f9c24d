/*
 * Receives the virtual account that was selected, whatever its type parameter.
 */
package ru.pelraro.ui;

import ru.pelraro.mailbox.content.VirtualAccount;

public interface VirtualAccountListener {

    void onVirtualAccountSelected(VirtualAccount<?> account);
}
