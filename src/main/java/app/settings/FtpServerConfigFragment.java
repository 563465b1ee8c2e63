/*
 * Shows the FTP server settings as a list of rows and applies each change both to the stored
 * settings and to the shared FtpServerManager. onCreate creates the adapter and manager before
 * onCreateView attaches them and calls loadConfigItems, which builds the rows from stored values.
 * A tap on a row flips its checked state and then, depending on the row's setting, saves and
 * applies a switch, opens the port dialog, opens the users screen for a result, or asks to reset
 * everything. Most changes end in showRestartMessageIfNeeded, because a running server keeps its
 * old configuration.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import app.analysis.BaseExplorerFragment;
import app.analyzer.FtpServerManager;
import app.browser.ConfigValue;
import app.chooser.ConfigAdapter;
import app.common.Action;
import app.explorer.FtpServerEntry;
import app.files.AppUiHelper;
import app.files.InputDialogs;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.FileUtils;
import app.model.FtpSetting;
import app.model.PreferenceKey;
import app.model.SettingsScreen;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

public class FtpServerConfigFragment extends BaseExplorerFragment {

	private ConfigAdapter adapter;
	/**
	 * loadConfigItems clears and refills this list, then notifies the adapter created over it in
	 * onCreate.
	 */
	private List configItems = new ArrayList<>();
	private FtpServerManager serverManager;

	/**
	 * Opens the port input dialog prefilled with the stored port and the manager's current port.
	 * The callback returns false to reject a value and true to accept it.
	 */
	private void showPortDialog(final FtpServerEntry entry) {

		String title = getStringResource(R.string.server_port);
		String message = getStringResource(R.string.allowed_range) + " "
				+ serverManager.getPortRange();
		// A value of -1 means no fixed port is stored and the port comes from the manager's range.
		final int configValue = settings
				.getConfig(PreferenceKey.FTP_SERVER_PORT.value).getInt(-1);
		final int port = serverManager.getPort();

		InputDialogs.showFtpServerPort(getContext(), title, message,
				configValue, port, new Action.Matcher2<Integer>() {

					@Override
					public boolean test(Integer value) {

						// -1 skips the range check because it asks for a random port, not a
						// specific one.
						if (value != -1 && !serverManager.isValidPort(value)) {
							showMessage(getStringResource(R.string.invalid_port));
							return false;
						}

						// Saving, the summary refresh and the restart hint happen only for a new
						// value. For example, a stored 2121 entered again is accepted with no
						// change, while entering -1 saves -1 and sets the summary to the bare port
						// range.
						if (value != configValue) {
							serverManager.setPort(value);

							settings.saveConfig(new ConfigValue(
									PreferenceKey.FTP_SERVER_PORT.value,
									value.intValue()));

							entry.setSummary(value != -1 ? String.valueOf(value)
									: serverManager.getPortRange());
							adapter.notifyDataSetChanged();

							// Runs after the save so that the message refers to a configuration
							// that is already stored.
							showRestartMessageIfNeeded();
						}

						return true;
					}
				});
	}

	/**
	 * Loads the configuration items in the ui.
	 */
	private void loadConfigItems() {

		// This method runs from onCreateView and again after a reset, so clearing first keeps rows
		// from being duplicated.
		configItems.clear();

		// Defaults used when no value is stored: stop on exit and anonymous login are on, SSL is
		// off, and the port is -1 (random).
		boolean stopOnExit = settings
				.getConfig(PreferenceKey.FTP_SERVER_STOP_ON_EXIT.value)
				.getBoolean(true);
		boolean anonymous = settings
				.getConfig(PreferenceKey.FTP_SERVER_ANONYMOUS.value)
				.getBoolean(true);
		boolean ssl = settings.getConfig(PreferenceKey.FTP_SERVER_SSL.value).getBoolean(false);

		int port = settings
				.getConfig(PreferenceKey.FTP_SERVER_PORT.value).getInt(-1);

		// Six rows are added in a fixed order. Only the three switch rows are given a visible
		// checked state.
		configItems.add(new FtpServerEntry(FtpSetting.STOP_ON_EXIT,
				R.drawable.ic_stop, getStringResource(R.string.stop_on_exit),
				getStringResource(R.string.stop_server_leaving_screen)).setVisible(true)
						.setChecked(stopOnExit));
		configItems.add(new FtpServerEntry(FtpSetting.ANONYMOUS,
				R.drawable.ic_account_circle, getStringResource(R.string.anonymous_login),
				getStringResource(R.string.enable_disable_anonymous_login)).setVisible(true)
						.setChecked(anonymous));
		configItems.add(new FtpServerEntry(FtpSetting.USERS,
				R.drawable.ic_accounts_circle, getStringResource(R.string.users),
				getStringResource(R.string.manage_users)));

		// For example, a stored -1 shows the random label followed by the port range, while a
		// stored 2121 shows just 2121.
		String portSummary = port == -1
				? getStringResource(R.string.random) + " " + serverManager.getPortRange()
				: String.valueOf(port);
		configItems.add(new FtpServerEntry(FtpSetting.PORT,
				R.drawable.ic_wifi_tethering, getStringResource(R.string.server_port),
				portSummary));

		configItems.add(new FtpServerEntry(FtpSetting.SSL,
				R.drawable.ic_encryption, "SSL",
				getStringResource(R.string.encrypt_data_sent_over_internet)).setVisible(true)
						.setChecked(ssl));

		configItems.add(new FtpServerEntry(FtpSetting.RESTORE,
				R.drawable.ic_settings_restore, getStringResource(R.string.restore_settings),
				getStringResource(R.string.restore_server_settings)));

		adapter.notifyDataSetChanged();
	}

	/**
	 * The hint is shown only while the server is running. A stopped server picks up the saved
	 * settings when it next starts.
	 */
	private void showRestartMessageIfNeeded() {

		if (serverManager.isRunning()) {
			showMessage(getStringResource(R.string.config_changed_restart_server));
		}
	}

	/**
	 * Confirms the restore of the configuration and remove the users file.
	 */
	private void confirmReset() {

		DialogUtils.showAcceptDialog(
				ExtendedAlertDialog.createWithMessage(getContext(),
						getStringResource(R.string.confirmation),
						getStringResource(R.string.reset_config_removing_users_and_stopping_server)
								+ "\n" + getStringResource(R.string.you_want_to_continue)),
				new Action.BooleanAction() {

					/**
					 * Stops the server, resets the settings and deletes the
					 * server files.
					 */
					@Override
					public boolean execute() {

						// The server is stopped before its settings and files are removed. setup
						// then rebuilds the manager's state, and loadConfigItems redraws the rows
						// from the defaults, because the four keys no longer exist.
						serverManager.stop();

						settings.deleteConfig(
								PreferenceKey.FTP_SERVER_STOP_ON_EXIT.value);
						settings.deleteConfig(
								PreferenceKey.FTP_SERVER_ANONYMOUS.value);
						settings.deleteConfig(
								PreferenceKey.FTP_SERVER_PORT.value);
						settings.deleteConfig(
								PreferenceKey.FTP_SERVER_SSL.value);

						// Deletes the users file and the keystore file, so every configured
						// account and the SSL key material are lost.
						FileUtils.deleteFile(serverManager.getUserFile());
						FileUtils.deleteFile(serverManager.getKeyStoreFile());

						serverManager.setup();

						loadConfigItems();

						return true;
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 101 is the request code used when the users screen is opened. Only RESULT_OK, meaning
		// users were changed, triggers the restart hint.
		if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				showRestartMessageIfNeeded();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Creating these here makes them available before onCreateView calls loadConfigItems,
		// which needs both.
		adapter = new ConfigAdapter(getContext(), configItems);
		serverManager = FtpServerManager.getInstance(getContext());
	}

	/**
	 * View creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		ListView view = (ListView) inflater.inflate(R.layout.fragment_config,
				parent, false);

		view.setAdapter(adapter);

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {

				FtpServerEntry entry = (FtpServerEntry) adapterView
						.getItemAtPosition(pos);

				// The flip happens before the switch, so each case reads the row's new state from
				// entry.isChecked().
				if (entry.isEnabled()) {
					entry.setChecked(!entry.isChecked());
				}

				switch (entry.getServer()) {

				case STOP_ON_EXIT:

					settings.saveConfig(new ConfigValue(
							PreferenceKey.FTP_SERVER_STOP_ON_EXIT.value,
							entry.isChecked()));

					adapter.notifyDataSetChanged();

					break;

				case ANONYMOUS:

					serverManager.setAnonymousLogin(entry.isChecked());

					settings.saveConfig(new ConfigValue(
							PreferenceKey.FTP_SERVER_ANONYMOUS.value,
							entry.isChecked()));

					adapter.notifyDataSetChanged();

					showRestartMessageIfNeeded();

					break;

				case USERS:

					// Opens the users screen with request code 101. The result arrives in
					// onActivityResult.
					AppUiHelper.startTertiaryActivity(getHostActivity(),
							SettingsScreen.FTP_SERVER_CONFIG_USERS,
							101);

					break;

				case PORT:

					showPortDialog(entry);

					break;

				case SSL:

					serverManager.setSslEnabled(entry.isChecked());

					settings.saveConfig(new ConfigValue(
							PreferenceKey.FTP_SERVER_SSL.value,
							entry.isChecked()));

					adapter.notifyDataSetChanged();

					showRestartMessageIfNeeded();

					break;

				case RESTORE:

					confirmReset();

					break;

				// Reached only by a setting that has no case above.
				default:
					throw new IllegalArgumentException(
							"Unk. config type: " + entry.getServer());
				}
			}
		});

		// The value 0 is ViewCompat's left-to-right direction. It is forced only on wide layouts.
		if (wideLayout) {
			ViewCompat.setLayoutDirection(view, 0);
		}

		loadConfigItems();

		return view;
	}
}
