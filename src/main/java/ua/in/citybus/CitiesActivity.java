/*
 * Hosts the city picker: a list page and a city detail page swapped as fragments in one container,
 * under an edge-to-edge toolbar. A CitiesViewModel drives the title, the up arrow and city
 * selection; picking a city stores it application-wide and hands over to MainActivity. Back
 * presses reach the current fragment first, and the page number survives recreation through saved
 * state.
 */
package ua.in.citybus;

import res.BaseFragment;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.MenuRes;
import res.StringRes;
import res.StyleRes;

import T5.CitiesFragment;
import T5.CitiesViewModel;
import T5.CityItemFragment;

import fragments.MessageDialogFragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;

import app.util.AppPreferences;
import app.util.UiUtils;

import java.util.Locale;

import ua.in.citybus.model.City;

public class CitiesActivity extends AppCompatActivity {
    private FragmentManager fragmentManager;
    private CitiesViewModel viewModel;
    /**
     * Set through setCurrentPage and restored from saved state; onBackPressed treats 1, the list
     * page in showPage, as the exit page.
     */
    private int currentPage;
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet, so a first press
     * never closes the screen.
     */
    private long lastBackPressTime = 0;

    private void setActionBarVisible(Boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
            actionBar.setHomeButtonEnabled(visible);
        }
    }

    /**
     * Reuses a fragment already registered under the tag, else creates one by reflection, which
     * needs a public no-argument constructor; a creation failure is printed and nothing is shown.
     */
    private void showFragment(Class<? extends Fragment> c, String tag) {
        // Committing a transaction after state is saved throws, so calls made while finishing or
        // after onSaveInstanceState are dropped.
        if (isFinishing() || fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                fragment = c.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .replace(IdRes.fragment_container, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }
    }

    /**
     * Wraps the base context in the stored language's locale before any resources load; the value
     * default keeps the system locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = AppPreferences.getAppLanguage();
        if (!lang.equals("default")) {
            super.attachBaseContext(UiUtils.createLocalizedContext(newBase, new Locale(lang)));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    public void onCitySelected(City city) {
        if (city == null) {
            return;
        }
        CityBusApplication.selectCity(city);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
    }

    public void showPage(int page) {
        switch (page) {
            case 1:
                showFragment(CitiesFragment.class, "cities_list_fragment");
                break;
            case 2:
                showFragment(CityItemFragment.class, "cities_item_fragment");
                break;
        }
    }

    /**
     * Passes the container's top-right corner in screen coordinates and the orientation as dialog
     * arguments, omitted when the container is missing, along with the about icon, title and
     * message.
     */
    public void showAboutDialog() {
        Bundle args = new Bundle();
        View view = findViewById(IdRes.fragment_container);
        if (view != null) {
            args.putInt("centerX", (int) (UiUtils.getAbsoluteX(view) + view.getWidth()));
            args.putInt("centerY", (int) UiUtils.getAbsoluteY(view));
            int orientation = getResources().getConfiguration().orientation;
            args.putInt("orientation", orientation);
        }
        args.putInt("resource_icon", DrawableRes.about_icon);
        args.putInt("resource_title", StringRes.about_title);
        args.putString("message", getString(StringRes.about_message));
        MessageDialogFragment dialogFragment = new MessageDialogFragment();
        dialogFragment.setArguments(args);
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            dialogFragment.show(fragmentManager, "cities_about_dialog");
        }
    }

    /**
     * The fragment in the container handles the press first; only when it returns false does the
     * activity act, and with no fragment in the container the press is ignored.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentById(IdRes.fragment_container);
        if (fragment != null && !fragment.onBackPressed()) {
            if (currentPage == 1) {
                // a second press within 3.5 s closes the screen
                long millis = System.currentTimeMillis();
                // Example: a press at time 10000 shows the toast and stores 10000; one at 12000 is
                // 2000 ms later and finishes, while one at 14000 is 4000 ms later and shows the
                // toast again.
                if (millis - lastBackPressTime < 3500) {
                    finish();
                } else {
                    Toast.makeText(this, StringRes.press_back_to_exit, Toast.LENGTH_LONG).show();
                    lastBackPressTime = millis;
                }
            } else if (fragmentManager.getBackStackEntryCount() == 1 && viewModel.selectedCity != null) {
                if (AppPreferences.getDbVersion(viewModel.selectedCity.getId()) > 0) {
                    onCitySelected(viewModel.selectedCity);
                } else {
                    showPage(1);
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppPreferences.getAppStyle() == 1) {
            setTheme(StyleRes.alternate_theme);
        }
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(LayoutRes.activity_cities);
        Toolbar toolbar = findViewById(IdRes.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(IdRes.main_layout), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
                // The root gets left and right padding from the system bars, and the toolbar gets
                // the status bar height on top and the display cutout's sides, so the title clears
                // both.
                Insets insetsStatusBar = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets insetsNavBar = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
                // Only when the system bars inset the bottom edge are status bar icons switched:
                // dark icons unless night mode is on.
                if (insetsStatusBar.bottom > 0) {
                    int mask = Configuration.UI_MODE_NIGHT_MASK & getResources().getConfiguration().uiMode;
                    boolean isLightStatusBar = mask != Configuration.UI_MODE_NIGHT_YES;
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(isLightStatusBar);
                }
                v.setPadding(insetsStatusBar.left, 0, insetsStatusBar.right, 0);
                toolbar.setPadding(insetsNavBar.left, insetsStatusBar.top, insetsNavBar.right, v.getPaddingBottom());
                return windowInsets;
            }
        });

        viewModel = new ViewModelProvider(this).get(CitiesViewModel.class);
        // progress carries string resource ids for the title; zero or negative values leave the
        // title as it is, and the cities title also expands the app bar.
        viewModel.progress.observe(this, titleId -> {
            if (titleId > 0) {
                toolbar.setTitle(titleId);
                if (titleId == StringRes.cities_title) {
                    ((AppBarLayout) toolbar.getParent()).setExpanded(true);
                }
            }
        });

        viewModel.loading.observe(this, this::setActionBarVisible);

        viewModel.selectedCityEvent.observe(this, this::onCitySelected);

        fragmentManager = getSupportFragmentManager();
        // Only a fresh start picks the page; on recreation the fragment manager restores the
        // fragments and only currentPage is read back.
        if (savedInstanceState == null) {
            // A nonzero city_id extra opens the detail page for that city with its stored database
            // version; 0 means no extra and shows the list.
            long cityId = getIntent().getLongExtra("city_id", 0);
            if (cityId != 0) {
                viewModel.selectedCity = CityBusApplication.getDatabase().getCity(cityId);
                viewModel.lastUpdated.setValue(AppPreferences.getDbVersion(cityId));
                showPage(2);
            } else {
                showPage(1);
            }
        } else {
            currentPage = savedInstanceState.getInt("current_page");
        }
        CityBusApplication.getInstance().fetchRemoteConfig(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.cities, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdRes.action_about) {
            showAboutDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("current_page", currentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
