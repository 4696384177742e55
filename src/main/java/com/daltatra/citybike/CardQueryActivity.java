/*
 * Reads a contactless transit card over NFC and shows its card number, balance and transaction
 * log. onStart checks for NFC hardware and prepares the adapter and a single-top PendingIntent
 * back to this activity. onResume and onPause turn foreground dispatch on and off, so a card
 * tapped while this screen is in front arrives in onNewIntent. Any tag with IsoDep support goes to
 * readCPUCardForNFC, which sends a fixed sequence of APDUs and fills the two text views. It then
 * reads records from SFI 0x18, and parseLog turns them into the beans list that feeds the list
 * adapter.
 */
package com.daltatra.citybike;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.nfc.CardQueryAdapter;
import com.daltatra.citybike.nfc.Iso7816;
import com.daltatra.citybike.nfc.TransactionBean;
import com.daltatra.citybike.nfc.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共交通卡查询界面（主要操作NFC）
 * NDEF:NFC Data Exchange Format
 *
 */
public class CardQueryActivity extends BaseActivity
{
	
	/**
	 * Rows for the list view; parseLog replaces the list on every successful read, so the adapter
	 * must be built after it.
	 */
	private List<TransactionBean> beans;
	private TransactionBean bean;
	private CardQueryAdapter adapter;
	private ListView mListView;
	/**
	 * 固定写法
	 */
	public static String[][] TECHLISTS;
	/**
	 * FILTERS and TECHLISTS are passed to enableForegroundDispatch; each inner tech array holds
	 * one class, so a tag offering any one of IsoDep, NfcV or NfcF matches.
	 */
	@SuppressLint("NewApi")
	public static IntentFilter[] FILTERS;

	private ImageButton mBtnBack;

	private NfcAdapter nfcAdapter;// NFC适配器
	private PendingIntent pendingIntent;// 待办意图
	
	//获取卡号和余额
	String strCPUCardSN = "";
	/**
	 * Decimal card number taken from the last 8 hex digits of strCPUCardSN.
	 */
	String strCPUCardNo = "";
	private TextView tv_cardId;
	private TextView tv_balance;
	/**
	 * Balance in the card's smallest unit, as a decimal string; it is divided by 100 for display.
	 */
	String strCPUBalance = "";

	/**
	 * The IntentFilter constructor that takes a MIME type declares a checked
	 * MalformedMimeTypeException, which is why the arrays are built inside a try.
	 */
	static
	{
		try
		{
			TECHLISTS = new String[][]
			{
			{ IsoDep.class.getName() },
			{ NfcV.class.getName() },
			{ NfcF.class.getName() } };
			FILTERS = new IntentFilter[]
			{ new IntentFilter(
					NfcAdapter.ACTION_TECH_DISCOVERED, "*/*") };
		} catch (Exception e)
		{

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_query);
		initView();
	}
	
	private void initView()
	{
		mBtnBack = (ImageButton) findViewById(R.id.img_back);
		tv_cardId = (TextView) findViewById(R.id.tv_cardId);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		mListView = (ListView) findViewById(R.id.listview_card);
		mBtnBack.setOnClickListener(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// On devices without NFC, nfcAdapter stays null, and onResume and onPause skip dispatch
		// because of their null checks.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
		{// 设备是否支持NFC
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			// FLAG_ACTIVITY_SINGLE_TOP makes a tapped card reach this running instance through
			// onNewIntent instead of starting a new activity.
			pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			// When NFC is off, the system NFC settings screen opens, but the adapter and intent
			// are already set, so dispatch is still enabled on resume.
			if (!nfcAdapter.isEnabled())
			{// NFC是否开启了
				Toast.makeText(this, "", Toast.LENGTH_LONG).show();
				startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
			}
		} else
		{
			Toast.makeText(this, "目前只支持NFC，你的手机不支持", Toast.LENGTH_LONG).show();
		}

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (nfcAdapter != null)
		{
			nfcAdapter.enableForegroundDispatch(this,pendingIntent, FILTERS, TECHLISTS);//程序回到前台时，NFC即让本程序处理该intent
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (nfcAdapter != null)
		{
			nfcAdapter.disableForegroundDispatch(this);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 一旦有nfc事件，就会回调本方法
	 */
	@Override
	protected void onNewIntent(Intent intent)// 只是有intent被扫描到时才回被调用的
	{
		super.onNewIntent(intent);
		// 1.获取Tag对象
		// ACTION_TECH_DISCOVERED
		// ACTION_NDEF_DISCOVERED
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		if (tag == null)
		{
			return;
		}
		// Only non-NDEF intents, such as ACTION_TECH_DISCOVERED, are read. IsoDep.get returns null
		// for tags without ISO-DEP, so NfcV or NfcF tags are ignored.
		if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()))
		{// 如对ND定义的操作方式不感兴趣，视为CPU方式
			if (tag != null)
			{// 判断是CPU卡
				IsoDep isoDep = IsoDep.get(tag);
				if (isoDep != null)
				{// CPU卡处理
					readCPUCardForNFC(tag);
				}
			}
		}
	}
	
	/**
	 * 规范化CPU卡流程处理卡扇区方式调用
	 * @param tag
	 */
	private void readCPUCardForNFC(Tag tag)
	{
		IsoDep isoDep = IsoDep.get(tag);
		
		if (isoDep != null)
		{
			String apduRsult = "";
			try
			{
				// The connection must be open before any transceive. The finally block closes it
				// on every exit path, including the early returns after a failed status word.
				isoDep.connect();// 2.打开连接
				
				// 3.1选择CPU卡公共钱包应用
				byte[] selectCmd = {};
				apduRsult = Util.ByteArrayToHexString(isoDep.transceive(selectCmd));
				
				// The last four hex characters of each response are the ISO 7816 status word, and
				// 9000 means success.
				if (!apduRsult.substring(apduRsult.length() - 4).equals("9000"))
				{
					Toast.makeText(this, "选择CPU卡公共钱包应用失败", Toast.LENGTH_LONG).show();
					return;
				}
				//3.2读发行应用信息
				byte[] version = {};
				apduRsult = Util.ByteArrayToHexString(isoDep.transceive(version));
				if (!apduRsult.substring(apduRsult.length() - 4).equals("9000"))
				{
					Toast.makeText(this, "读CPU卡发行应用版本号失败",Toast.LENGTH_LONG).show();
					return;
				}
				// With the status word removed, hex characters 24 to 39 (bytes 12 to 19) form the
				// serial. For example, a serial of 0000000012345678 keeps 12345678, which parses
				// as hex to 305419896.
				strCPUCardSN = apduRsult.substring(0, apduRsult.length() - 4).substring(24, 40);
				strCPUCardNo = strCPUCardSN.substring(strCPUCardSN.length() - 8, strCPUCardSN.length());
				strCPUCardNo = String.format("", Long.parseLong(strCPUCardNo, 16));
				tv_cardId.setText(""+strCPUCardNo);
				
				//读余额指令
				byte[] balanceCmd = {};
				apduRsult = Util.ByteArrayToHexString(isoDep.transceive(balanceCmd));
				if (!apduRsult.substring(apduRsult.length() - 4).equals("9000"))
				{
					Toast.makeText(this,"",Toast.LENGTH_LONG).show();
					return;
				}
				// The whole response body is read as one hex number; for example, 000003E8 gives
				// 1000, shown as 10.0 after dividing by 100.
				strCPUBalance = Long.valueOf(Long.parseLong(apduRsult.substring(0, apduRsult.length() - 4), 16)).toString();
				String balanceHtml="可用余额：<font color=\"#FF0000\">"+String.format("", Double.parseDouble(strCPUBalance) / 100)+"</font>元";
				tv_balance.setText(new SpannableString(Html.fromHtml(balanceHtml)));//余额
				
				ArrayList<byte[]> logA = new ArrayList<>(10);// 交易记录
				// The wrapper uses the same connected isoDep, so the record reads must finish
				// before the finally block closes it.
				Iso7816.Tag readTag = new Iso7816.Tag(isoDep);// ISO7816协议操作对象

				// 读SFI 0x18的记录
				Iso7816.Response response = readTag.readRecord(0x18);
				
				// If the read without a record number succeeds, it is logged once. Otherwise
				// records 1 to 10 are read one by one, stopping at the first one Util.addLog
				// reports as not added.
				if (response.isOkey())
				{
					Util.addLog(response, logA);
				} else
				{// 逐条读取，直到不可读为止
					for (int i = 1; i <= 10; i++)
					{
						if (!Util.addLog(readTag.readRecord(0x18, i),logA))
						{
							break;// 读结束
						}
					}
				}

				parseLog(logA);
				adapter = new CardQueryAdapter(this, beans);
				mListView.setAdapter(adapter);
			} catch (IOException e)
			{
				e.printStackTrace();
				Toast.makeText(this, "读卡失败,请重新贴卡", Toast.LENGTH_LONG).show();
			} finally
			{
				try
				{
					isoDep.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a fresh beans list from any number of record lists, skipping null lists and records
	 * whose amount (Util.toInt at offset 5, length 4) is not positive. A value of 0x06 or 0x09 in
	 * byte 9 marks a debit and gives the '-' sign; all other values give '+'. Bytes 16 to 22 go to
	 * the time format, and the amount is shown divided by 100, so 250 becomes 2.5.
	 */
	protected void parseLog(ArrayList<byte[]>... logs)
	{
		beans = new ArrayList<>();
		for (ArrayList<byte[]> log : logs)
		{
			if (log != null)
			{
				for (byte[] bs : log)
				{
					int amount = Util.toInt(bs, 5, 4);// 交易金额
					if (amount > 0)
					{
						char sign = '+';
						if (bs[9] == 0x06 || bs[9] == 0x09)
						{
							sign = '-';
						}
						
						String type = sign == '-' ? "" : "";
						bean = new TransactionBean();
						bean.setTransactionTime(String.format("", bs[16], bs[17], bs[18], bs[19], bs[20], bs[21], bs[22]));
						bean.setTransactionType(type);
						bean.setTransactionAmount(sign + String.format("", amount / 100.0f)+"");
						beans.add(bean);
					}
				}
			}
		}
	}
	
}
