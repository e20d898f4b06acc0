/*
 * Shows a debug screen with one "name: value" row per DebugItem constant, and only for a caller
 * that is this app or a package whose signing-certificate SHA-1 matches an expected value. Rows
 * come from getData(), which calls each item's info(). A static main-thread Handler rebuilds the
 * adapter on UPDATE_LIST, which is posted by pull-to-refresh, by the server picker and by the
 * Token row while it waits for a token. Taps and long presses go to the enum constant at the same
 * position, so list order is enum declaration order. onDestroy clears the handler and sets it to
 * null, and the items reach it directly.
 */
package com.daltedex.business.func.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.daltedex.business.R;
import com.daltedex.business.bbase;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.EmailChooser;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.business.utils.Utils;
import com.daltedex.tark.core.CoreHelper;
import com.daltedex.tark.serverlocating.ServerLocator;
import com.daltedex.tark.serverlocating.ServerRegion;
import com.daltedex.tark.serverlocating.Settings;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BBaseTestActivity extends AppCompatActivity
{
	/**
	 * Message code the handler reads as "rebuild the list"; it ignores any other what value.
	 */
	public static final int UPDATE_LIST = 100;
	/**
	 * Static so enum constants, which hold no activity reference, can post list updates; it is
	 * null before onCreate and after onDestroy.
	 */
	private static Handler mHandler;
	private ListView mListView;
	private ArrayAdapter<String> mStringArrayAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Checked before setContentView, so a rejected caller never gets the layout, a handler or
		// the list.
		if (!checkReferrer())
		{
			Toast.makeText(this, "Wrong Signature", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.activity_bbase_test);
		setTitle(getString(R.string.app_name));
		initHandler();

		mListView = (ListView) findViewById(R.id.list_view);
		mStringArrayAdapter = new ArrayAdapter<String>(this, R.layout.item_debug_layout, getData());
		mListView.setAdapter(mStringArrayAdapter);
		initItemClickListener();

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// The 1000 ms delay keeps the spinner visible, then the list is rebuilt and the
				// spinner hidden.
				mSwipeRefreshLayout.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// The handler is gone once the screen is destroyed.
						if (mHandler != null)
						{
							mHandler.sendEmptyMessage(UPDATE_LIST);
						}
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});
	}

	/**
	 * Returns true only when this app itself started the screen for a result, or a package whose
	 * signing certificate hashes to the value CoreHelper decodes.
	 */
	private boolean checkReferrer()
	{
		// The activity that started this screen for a result; other starts have no caller to check.
		ComponentName component = getCallingActivity();
		if (component == null)
		{
			return false;
		}
		String packageName = component.getPackageName();
		if (TextUtils.isEmpty(packageName))
		{
			return false;
		}
		if (packageName.equals(getPackageName()))
		{
			return true;
		}
		String sharedSHA1 = getPackageSignatureSHA1(this, packageName);
		return CoreHelper.decrtptResult("cXYyNnNoem4zMG5jN2xnYw8qDs1JGfLGdO7yGjdHcBYRQgO10qg7EYYBcfYN+7JeGfY8Mkza1EgPfbTSDVRDpuTpGANZK7vi8FITFem2lCE=").equals(sharedSHA1);
	}

	/**
	 * Hashes the package's first signing certificate with SHA-1 and formats it as uppercase hex
	 * pairs joined by colons, e.g. bytes 0x0A, 0xFF give "0A:FF"; any exception, such as an
	 * unknown package, is printed and gives null.
	 */
	private String getPackageSignatureSHA1(Context context, String packageName)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			byte[] signatureBytes = packageInfo.signatures[0].toByteArray();
			byte[] digest = MessageDigest.getInstance("SHA1").digest(signatureBytes);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++)
			{
				// Masking with 0xFF turns a negative byte such as -1 into 255 ("FF") rather than a
				// sign-extended int.
				String hex = Integer.toHexString(0xFF & digest[i]).toUpperCase(Locale.US);
				// Pads single digits so each byte takes two characters, e.g. 0x5 becomes "05".
				if (hex.length() == 1)
				{
					sb.append("0");
				}
				sb.append(hex);
				if (i != digest.length - 1)
				{
					sb.append(":");
				}
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private void initHandler()
	{
		// Bound to the main looper, so handleMessage may touch the adapter even when a message
		// comes from a background thread.
		mHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == UPDATE_LIST)
				{
					getData();
					// Clearing and re-adding replaces every row, and each item's info() is
					// evaluated again.
					mStringArrayAdapter.clear();
					mStringArrayAdapter.addAll(getData());
					mStringArrayAdapter.notifyDataSetChanged();
				}

			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_test, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Runs each time the menu is shown, so the check mark follows the current debug flag even
		// if it changed elsewhere.
		menu.findItem(R.id.debug_mode).setChecked(bbase.isDebug());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.debug_mode)
		{
			item.setChecked(!item.isChecked());
			bbase.Ext.setDebug(item.isChecked());
		}
		else if (id == R.id.send_email)
		{
			final EmailChooser emailChooser = new EmailChooser(this, "");
			// The mail body holds the same "name: value" lines as the list.
			emailChooser.setAdditionalInfo(DebugItem.getAllInfo());
			emailChooser.show();

		}

		return super.onOptionsItemSelected(item);
	}

	private void initItemClickListener()
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position equals the enum ordinal because getData() adds rows in values()
				// order.
				DebugItem.values()[position].clickAction(BBaseTestActivity.this);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				DebugItem.values()[position].longClickAction(BBaseTestActivity.this);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	/**
	 * Each call re-runs every info(), which for Token may start activation and schedule a further
	 * update.
	 */
	public List<String> getData()
	{
		List<String> data = new ArrayList<>();
		for (DebugItem value : DebugItem.values())
		{
			data.add(value.display());
		}
		return data;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removing pending messages drops delayed UPDATE_LIST posts, and the null lets refresh
		// callbacks see that the screen is gone.
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	enum DebugItem
	{
		ApplicationId
				{
					@Override
					String info()
					{
						return bbase.app().getPackageName();
					}
				},
		AppVersion
				{
					@Override
					String info()
					{
						return String.valueOf(Utils.getVersionCode(bbase.app()));
					}
				},
		BBaseVersion
				{
					@Override
					String info()
					{
						return "5.3.5.3";
					}
				},
		HadesVersion
				{
					@Override
					String info()
					{
						return "6.6.3";
					}
				},
		Server
				{
					@Override
					String info()
					{
						return ServerLocator.getServerAddress();
					}

					@Override
					void clickAction(final Context context)
					{
						// Choice order is the region order, so index i is saved below as region i
						// + 1.
						final String[] items = {
								ServerRegion.GLOBAL.getServerAddress(),
								ServerRegion.CHINA.getServerAddress(),
								ServerRegion.EU.getServerAddress(),
								ServerRegion.AP.getServerAddress(),
						};
						// For example, a stored region 3 preselects index 2 (the EU row), and 0
						// maps to index 0 rather than -1.
						int mChecked = ServerLocator.getServerRegion(true);
						// list index starts at 0, while Settings.setServerRegion takes values starting at 1
						final int[] realChecked = {mChecked == 0 ? 0 : mChecked - 1};
						new AlertDialog.Builder(context)
								.setTitle("Select Server Address")
								.setSingleChoiceItems(items, realChecked[0], new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										realChecked[0] = which;
									}
								})
								.setPositiveButton("Activate", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										Settings.setServerRegion(context, realChecked[0] + 1);

										// Clears both saved activation tokens and the
										// recommend-channel token, so checkToken below starts with
										// empty token storage for the new region.
										SharePreUtils.getInstance(context).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, null);
										SharePreUtils.getInstance(context).setStringValue(SettingId.ACTIVATE_TOKEN, null);
										bbase.app().getSharedPreferences("token_recommendchannel", Context.MODE_PRIVATE).edit().putString("token", null).commit();

										TokenProvider.checkToken(context);

										dialog.dismiss();

										// Reloads a second later, so the new server address and
										// token state show in the list.
										mHandler.postDelayed(new Runnable()
										{
											@Override
											public void run()
											{
												mHandler.sendEmptyMessage(UPDATE_LIST);
											}
										}, 1000);
									}
								}).show();
					}
				},
		Token
				{
					@Override
					String info()
					{
						// Activator.activate returns at once while an activation is running, so
						// repeated list updates do not stack activations.
						if (TextUtils.isEmpty(bbase.getToken()))
						{
							Activator.getInstance(bbase.app()).activate();
							// Each list update reads this item again, so only the latest update stays
							// pending: one a second until a token arrives.
							mHandler.removeCallbacksAndMessages(null);
							mHandler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									mHandler.sendEmptyMessage(UPDATE_LIST);
								}
							}, 1000);
						}

						// An empty or absent token shows as the literal text "null".
						return TextUtils.isEmpty(bbase.getToken()) ? "null" : bbase.getToken();
					}

					// Overridden as empty, so a long press on Token copies nothing.
					@Override
					void longClickAction(Context context)
					{

					}
				},
		FirebaseToken
				{
					@Override
					String info()
					{
						// Any failure shows "null" instead of stopping the list build.
						try
						{
							return FirebaseInstanceId.getInstance().getToken();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							return "null";
						}
					}
				};

		abstract String info();

		String display()
		{
			return this.name() + ": " + info();
		}

		void clickAction(Context context)
		{
		}

		void longClickAction(Context context)
		{
			ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// When the clipboard service is unavailable, nothing is copied and no toast is shown.
			if (clip == null)
			{
				return;
			}
			clip.setPrimaryClip(ClipData.newPlainText(null, info()));
			Toast.makeText(context, String.format("%s: %s", "Copy", info()), Toast.LENGTH_LONG).show();
		}

		/**
		 * Joins display() of every item, each followed by a newline.
		 */
		static String getAllInfo()
		{
			StringBuilder info = new StringBuilder();
			for (DebugItem value : DebugItem.values())
			{
				info.append(value.display());
				info.append("\n");
			}
			return info.toString();
		}

	}
}
