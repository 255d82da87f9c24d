/*
 * Drives the main mailbox screen: a slide stack with the mail list as page 0 and the folder menu
 * as page 1. Both fragments are fetched through SlidePagerAdapter.instantiateItem. A fresh start
 * logs settings and account count and shows the rating and promo dialogs. The page listener and
 * the menu key keep the menu fragment's visibility flag and analytics in step with the shown page.
 * The resumed flag gates updates to the list fragment's nested state. When folder access is
 * cancelled it falls back to folder 0, then to the next account, and finishes when none is left.
 */
package ru.pelraro.ui;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.my.mail.R;

import ru.pelraro.Log;
import ru.pelraro.ctrl.dialogs.RateGoogleDialog;
import ru.pelraro.ctrl.dialogs.RateTheAppDialog;
import ru.pelraro.fragments.mailbox.FolderMenuFragment;
import ru.pelraro.fragments.mailbox.MailListFragment;
import ru.pelraro.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.fragments.promo.RegisterPromoDialog;
import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.tutorial.EditModeTutorial;
import ru.pelraro.fragments.view.SlidePagerAdapter;
import ru.pelraro.fragments.view.SlideStackView;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.VirtualAccount;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.DefaultDataManagerImpl;
import ru.pelraro.mailbox.sync.manager.MailboxSyncManager;
import ru.pelraro.util.AnalyticsManager;
import ru.pelraro.util.Flurry;
import ru.pelraro.view.slide.SlideStackAdapter;
import ru.pelraro.view.slide.SlideStackView.SlidePageChangeListener;

@Log.LogConfig(logLevel = Log.Level.D, logTag = "SlideStackActivity")
public class SlideStackActivity extends BaseMailActivity implements
		RegisterPromoDialog.MailMessageListener, VirtualAccountListener, PageRefreshListener, SlideMenuActions, MessageOpenListener, MenuKeyListener {

    static final String EXTRA_ACCOUNT = "extra_account";

    private static final String RATE_THE_APP_TAG = "RateTheApp";

    private static final int PAGE_CONTENT = 0;
    private static final int PAGE_MENU = 1;
    
    private static final String MYCOM_REGISTER_PROMO_TAG = "mycom_register_promo_dialog";

    private static final Log LOG = Log.getLog(SlideStackActivity.class);

	private SlideStackView slideStackView;
    private SlidePagerAdapter pagerAdapter;
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logging and the startup dialogs happen only on a fresh start, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            Flurry.logSettings(BaseSettingsActivity.getSettingsState(getApplicationContext()));
            Flurry.logAccountsCount(getDataManager().getAccounts().size());
            new RateGoogleDialog().showAllowingStateLoss(getSupportFragmentManager(), "rate_the_google");
            RateTheAppDialog.newInstance().show(getSupportFragmentManager(), RATE_THE_APP_TAG);
            RegisterPromoDialog.newInstance(extractAccount(getIntent())).showAllowingStateLoss(getSupportFragmentManager(), MYCOM_REGISTER_PROMO_TAG);
        }
        setContentView(R.layout.slide_stack);

        slideStackView = (SlideStackView) findViewById(
                R.id.slideStackView1);
        pagerAdapter = new SlidePagerAdapter(SlideStackActivity.this,
                getSupportFragmentManager());
        slideStackView.setAdapter(pagerAdapter);
        slideStackView.setOnPageChangeListener(new SlidePageListener());
        AnalyticsManager.init(this);
        handleIntent(getIntent());
    }
    
	/**
	 * wasOpened makes onSlideStarted fire once per slide away from the content page. Offsets 0.1,
	 * 0.3 and 0.5 on page 0 give one call, and a return to offset 0 re-arms it.
	 */
	private final class SlidePageListener implements SlidePageChangeListener {
		private boolean wasOpened;

		@Override
		public void onPageScrolled(int position, float positionOffset) {
		    if (position == PAGE_CONTENT && positionOffset > 0 && !wasOpened) {
		        ((MailsAbstractFragment)pagerAdapter.instantiateItem(slideStackView, position)).onSlideStarted();
		        wasOpened = true;
		    }  else if (position == PAGE_CONTENT && positionOffset == 0) {
		        wasOpened = false;
		    }
		}

		@Override
		public void onPageSelected(int page) {
		    // The menu page marks the menu fragment visible and logs it. The content page hides it
		    // and logs the mail list.
		    if (page == PAGE_MENU) {
		        Flurry.logFolderMenuShown();
	            ((FolderMenuFragment)pagerAdapter.instantiateItem(slideStackView, PAGE_MENU)).setMenuVisible(true);
		    } else if (page == PAGE_CONTENT) {
		        Flurry.logMailListShown();
                ((FolderMenuFragment)pagerAdapter.instantiateItem(slideStackView, PAGE_MENU)).setMenuVisible(false);
		    }
		}
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // The flag is set before updateCurrentPage, which does nothing while it is false.
	    resumed = true;
	    updateCurrentPage();
	}

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    handleIntent(intent);
	}

	@Override
	public void onMessageSelected(MailMessage message) {
		openMessage(message);
	}

	@Override
	public void onFolderChosen(MailBoxFolder folder) {
	    // Slides back from the menu before the data manager switches folder.
	    collapseIfNotDefault();
	    getDataManager().setFolderId(folder.getId());
	}

	@Override
	public void updateCurrentPage() {
	    if (resumed) {
	        // The list fragment is nested exactly when the menu fragment reports itself visible.
	        setContentPanelExpanded(isMenuPageSelected());
	    }
	}

	private void setContentPanelExpanded(boolean nested) {
		// Until the stack has child views, no page fragment is fetched; isMenuPageSelected returns
		// false in that state.
		if(slideStackView != null && slideStackView.getChildCount() > 0) {
			MailListFragment fragment = (MailListFragment)pagerAdapter.instantiateItem(slideStackView, PAGE_CONTENT);
			fragment.setNested(nested);
		}
	}
	
	private boolean isMenuPageSelected() {
	    if (slideStackView != null && slideStackView.getChildCount() > 0) {
	        FolderMenuFragment fragment = (FolderMenuFragment) pagerAdapter.instantiateItem(slideStackView, PAGE_MENU);
	        return fragment.isMenuVisible();
	    } else {
	        return false;
	    }
	}

	/**
	 * Slides the stack back one page when it is on page 1 or 2.
	 */
	private void collapseIfNotDefault() {
	    if (slideStackView.getCurrentPage() == 1
	            || slideStackView.getCurrentPage() == 2) {
	        slideStackView.slideBack(true);
	    }
	}

	@Override
    public void onVirtualAccountSelected(VirtualAccount<?> account) {
	    account.switchVirtualAccount(getDataManager());
	}
	
    @Override
    public void onBackPressed() {
        Object slidePage = pagerAdapter.instantiateItem(slideStackView, slideStackView.getCurrentPage());
        // The current page gets the first chance to handle back. If it does not, the stack slides
        // back one page, and only on page 0 does the activity's own back behaviour run.
        if (!(slidePage instanceof BackPressedListener) || !((BackPressedListener)slidePage).handleBackPress()) {
            if (slideStackView.getCurrentPage() > 0) {
                slideStackView.slideBack(true);
            } else {
                super.onBackPressed();
            }
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key toggles the menu page and the method then returns false; every other key
        // goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            onMenuKeyPressed();
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return false;
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		slideStackView.setAdapter((SlideStackAdapter) null);
		pagerAdapter = null;
	}

    @Override
    public void onMenuKeyPressed() {
        toggleMenuPage();
    }
    
    private void toggleMenuPage() {
        // From the content page it slides forward, logs and tells the menu fragment it opened.
        // From the menu it slides back, and any other page is left alone.
        if (slideStackView.getCurrentPage() == PAGE_CONTENT) {
            slideStackView.slideForward(true);
            Flurry.logFolderMenuShown();
            FolderMenuFragment fragment = (FolderMenuFragment) pagerAdapter.instantiateItem(slideStackView, PAGE_MENU);
            fragment.onMenuOpened();
        } else if (slideStackView.getCurrentPage() == PAGE_MENU) {
            slideStackView.slideBack(true);
        }
    }
    
    @Override
    public void openFeedback() {
        // The feedback action name comes from a string resource.
        Intent intent = new Intent(getString(R.string.action_feedback));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Logs whichever of the two pages is showing each time the activity starts.
        if (slideStackView.getCurrentPage() == PAGE_CONTENT) {
            Flurry.logMailListShown();
        } else if (slideStackView.getCurrentPage() == PAGE_MENU) {
            Flurry.logFolderMenuShown();
        }
    }
    
	@Override
	public void onFolderAccessCancelled(MailBoxFolder folder) {
        // A cancelled non-zero folder falls back to folder 0. Cancelling folder 0 itself moves on
        // to the next account.
        if (folder.getId().longValue() != 0L) {
            getDataManager().setFolderId(0L);
        } else {
            switchToNextAccount();
        }
    }

    private void switchToNextAccount() {
        DefaultDataManagerImpl defaultDataManager = (DefaultDataManagerImpl) getDataManager();
        final MailboxProfile nextMailboxProfile = defaultDataManager.getNextMailboxProfile();
        if (nextMailboxProfile != null) {
            // The sync manager is reset before the account changes.
            MailboxSyncManager.getInstance().reset();
            getDataManager().setAccount(nextMailboxProfile);
        } else {
            finish();
        }
    }

    @Override
    public void openEditModeTutorial() {
        // Loops until page 0, so each slideBack must lower the current page for the loop to end.
        while (slideStackView.getCurrentPage() != 0) {
            slideStackView.slideBack(true);
        }
        startActivity(new Intent(this, EditModeTutorial.class));
    }
    
    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    public void addMailAccount() {
        Bundle params = new Bundle();
        // Options handed to the account authenticator to request a new account. Passing this
        // activity lets AccountManager start the authenticator's screens itself, and the null
        // callback means the result is not observed here.
        params.putString("EMAIL_SERVICE_TYPE", "LOGIN_TO_MYCOM_DOMAIN");
        params.putBoolean("REGISTER_NEW_MYCOM_ACCOUNT", true);
        AccountManager.get(this).addAccount("com.my.mail", "ru.pelraro", null, params, this, null, null);
    }
}
