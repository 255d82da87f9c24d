/*
 * Reader base that leaves paging to subclasses through abstract navigation, lookup and delete
 * methods, and adds an options menu for previous, next and delete. The menu's enabled state comes
 * from hasPrevious and hasNext each time it is prepared, so subclasses call
 * updateNavigationButtons when the position changes. The title follows the current fragment's
 * subject and is refreshed when that mail finishes loading.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.ContactInfoFragment;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/** Base of the reader: one mail at a time with previous, next and delete actions. */
public abstract class BaseReadActivity extends BaseMailActivity implements MailViewCallbacks {

    protected CommonDataManager dataManager;
    protected SimpleAccessor accessHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are null until onCreate runs, and are set before the subclass layout is
        // inflated.
        dataManager = getDataManager();
        accessHelper = getAccessor();
        setContentView(getLayoutResId());
    }

    public MailViewFragment.HeaderInfo<?> getHeaderInfo() {
        // Null when the activity was started without the extra createReadIntent adds.
        return (MailViewFragment.HeaderInfo<?>) getIntent().getSerializableExtra(MailViewFragment.EXTRA_MAIL_HEADER_INFO);
    }

    public SimpleAccessor getPagerAccessor() {
        return getAccessor();
    }

    protected void setupActionBar(boolean showTitle) {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(showTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each string resource id doubles as its item id, so onOptionsItemSelected and
        // onPrepareOptionsMenu match on the same constants.
        menu.add(Menu.NONE, R.string.previous, Menu.NONE, R.string.previous);
        menu.add(Menu.NONE, R.string.next, Menu.NONE, R.string.next);
        menu.add(Menu.NONE, R.string.delete_mail, Menu.NONE, R.string.delete_mail);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.string.previous).setEnabled(hasPrevious());
        menu.findItem(R.string.next).setEnabled(hasNext());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.string.previous:
                goPrevious();
                return true;
            case R.string.next:
                goNext();
                return true;
            case R.string.delete_mail:
                // Step off the mail first: deleting drops it from the cache the pages are read from.
                String mailId = getCurrentMailId();
                // RESULT_OK tells the opener that a mail was deleted.
                setResult(RESULT_OK);
                deleteCurrent();
                // Uses the id read before deleteCurrent, since deleteCurrent may change what
                // getCurrentMailId returns.
                getDataManager().deleteMails(new String[] { mailId }, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void updateNavigationButtons() {
        // Invalidating makes the system call onPrepareOptionsMenu again, refreshing the enabled
        // states.
        supportInvalidateOptionsMenu();
    }

    protected void onCurrentMailChanged() {
        MailViewFragment.HeaderInfo<?> headerInfo = getCurrentFragment() == null ? null
                : getCurrentFragment().getHeaderInfo();
        // No fragment or no header info gives an empty title.
        setTitle(headerInfo == null ? "" : headerInfo.getSubject());
    }

    @Override
    public void onMessageLoaded(String mailId) {
        MailViewFragment fragment = getCurrentFragment();
        // Loads of mails other than the current one are ignored; mailId must be non-null.
        if (fragment != null && mailId.equals(getCurrentMailId())) {
            fragment.markAsRead();
            onCurrentMailChanged();
        }
    }

    @Override
    public void showContactInfo(ContactInfoFragment.ContactInfo contactInfo) {
        ContactInfoFragment.newInstance(contactInfo).show(getSupportFragmentManager(), "contact_info");
    }

    protected abstract int getLayoutResId();

    protected abstract MailViewFragment getCurrentFragment();

    protected abstract long getCurrentFolderId();

    protected abstract String getCurrentMailId();

    protected abstract void goPrevious();

    protected abstract void goNext();

    protected abstract void deleteCurrent();

    protected abstract boolean hasPrevious();

    protected abstract boolean hasNext();
}
