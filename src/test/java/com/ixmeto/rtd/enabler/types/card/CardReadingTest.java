package com.ixmeto.rtd.enabler.types.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;

import com.ixmeto.rtd.enabler.AndroidConfigManager;
import com.ixmeto.rtd.enabler.ITSOFramework;
import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.standin.StandInCard;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardType;
import com.ixmeto.rtd.enabler.types.itso.CyclicLog;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.itso.TransientTicketRecord;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type22;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type23;
import com.ixmeto.rtd.enabler.xml.XmlConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Reads stand-in cards through the SDK: reader-mode tag → detectCard callback → getProducts. */
@RunWith(RobolectricTestRunner.class)
public class CardReadingTest {

	private final List<Object> reported = new ArrayList<Object>();
	private NfcAdapter adapter;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		AndroidConfigManager.initialise(app, new HashMap<String, String>(), false);
		ITSOFramework.getInstance().detectCard(new IDetectCardCallback() {
			public void onCardDetected() {
			}

			public void onCardDetected(CardInformation cardInformation) {
				reported.add(cardInformation);
			}

			public void onCardRemoved(CardInformation cardInformation) {
			}

			public void onCardDetectionError(Outcome.Code code) {
				reported.add(code);
			}
		}, false, new String[0]);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidConfigManager.startDetection(activity);
		adapter = NfcAdapter.getDefaultAdapter(activity);
	}

	private Object tap(Tag tag) {
		shadowOf(adapter).dispatchTagDiscovered(tag);
		shadowOf(Looper.getMainLooper()).idle();
		return reported.get(reported.size() - 1);
	}

	private List<Product> products(CardInformation info) {
		final List<Product> read = new ArrayList<Product>();
		ITSOFramework.getInstance().getProducts(new IITSOFrameworkCallback() {
			public void onReadComplete(List<? extends Product> productList) {
				read.addAll(productList);
			}

			public void onReadError(Outcome.Code code) {
				throw new AssertionError(code);
			}
		}, info.getIPEHeaderList().toArray(new DirEntry[0]));
		shadowOf(Looper.getMainLooper()).idle();
		return read;
	}

	@Test
	public void cmd2CardGivesIsrnBlockedFlagAndProducts() throws Exception {
		CardInformation info = (CardInformation) tap(StandInCard.iso(CardImages.PARAM_EF, CardImages.cmd2Sectors(true, true)).tag());
		assertEquals(ITSOCardType.CMD2, info.getCardType());
		assertEquals("633597 1234 0000 0015", info.getShellHeader().getFormattedISRN());
		assertTrue(info.getShellHeader().isBlocked());

		List<Product> products = products(info);
		Type23 single = (Type23) products.get(0);
		assertEquals(2, single.getIPEDirEntry().getPTYP());
		assertEquals(ITSOCodeResolver.AccomodationClassCode.FIRST, single.getClassCode());
		assertEquals(1, single.getNumAdults());
		assertEquals(1, single.getNumChildren());
		assertEquals(850, single.getAmountPaid().getAmount());
		// The flexi pass sits in the last data sector; its value record is chained from there.
		Type22 flexi = (Type22) products.get(1);
		assertEquals(5, flexi.getIPEDirEntry().getPTYP());
		assertEquals(ITSOCodeResolver.AccomodationClassCode.SECOND, flexi.getClassCode());
		assertEquals(1250, flexi.getAmountPaid().getAmount());
		assertEquals(10, flexi.getNewestVRInternal().getNumRemainingPasses());

		String xml = new XmlConverter(info, products).generateCardXml();
		assertTrue(xml, xml.contains("1250") && xml.contains("850") && xml.contains("633597"));
	}

	@Test
	public void desfireMifareClassicAndUltralightCardsGiveCardInformation() {
		CardInformation desfire = (CardInformation) tap(StandInCard.desfire(CardImages.cmd2Sectors(true, false)).tag());
		assertEquals(ITSOCardType.CMD7, desfire.getCardType());
		assertEquals("633597 1234 0000 0015", desfire.getShellHeader().getFormattedISRN());

		CardInformation classic = (CardInformation) tap(StandInCard.classic(CardImages.classicSectors()).tag());
		assertEquals(ITSOCardType.CMD1, classic.getCardType());
		assertEquals(23, classic.getIPEHeaderList().get(0).getTYP());
		// The log's record: every getter answers after getIIN
		TransientTicketRecord record = ((CyclicLog) products(classic).get(1)).getCurrentRecord();
		assertEquals(0, record.getIIN());
		assertNotNull(record.getHeader());

		CardInformation ultralight = (CardInformation) tap(StandInCard.ultralight(CardImages.ultralightPages()).tag());
		assertEquals(ITSOCardType.CMD4, ultralight.getCardType());
		assertEquals(23, ((Type23) products(ultralight).get(0)).getIPEDirEntry().getTYP());
	}

	@Test
	public void removedOrUnsupportedCardIsReported() {
		StandInCard card = StandInCard.iso(CardImages.PARAM_EF, CardImages.cmd2Sectors(true, false));
		card.removeAfter(4);
		assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, tap(card.tag()));
		assertEquals(Outcome.Code.ERROR_CM_UNSUPPORTED, tap(ShadowNfcAdapter.createMockTag()));
	}
}
