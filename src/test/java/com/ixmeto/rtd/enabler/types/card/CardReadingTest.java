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
import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.standin.StandInCard;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardType;
import com.ixmeto.rtd.enabler.types.itso.CyclicLog;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;
import com.ixmeto.rtd.enabler.types.itso.LogDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ParameterEF;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.itso.TransientTicketRecord;
import com.ixmeto.rtd.enabler.types.itso.ipe.IPE;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type22;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type23;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type24;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type27;
import com.ixmeto.rtd.enabler.types.itso.ipe.Type28;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VRDG;
import com.ixmeto.rtd.enabler.xml.XmlConverter;

import java.util.ArrayList;
import java.util.Arrays;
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

	/**
	 * Holds, in arrival order, every CardInformation or Outcome.Code the detect callback reports;
	 * it is never cleared, so tap reads only the last element.
	 */
	private final List<Object> reported = new ArrayList<Object>();
	private NfcAdapter adapter;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric reports no NFC hardware by default; setting the feature lets
		// NfcAdapter.getDefaultAdapter return an adapter.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		AndroidConfigManager.initialise(app, new HashMap<String, String>(), false);
		// Registered before detection starts, so the result of every tap lands in reported; the
		// other callbacks stay empty because no test inspects them.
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
		// setup() takes the activity through create, start and resume before it is handed to
		// startDetection.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidConfigManager.startDetection(activity);
		adapter = NfcAdapter.getDefaultAdapter(activity);
	}

	/**
	 * A tap that triggers no callback returns the previous tap's entry, and on an empty list get
	 * throws IndexOutOfBoundsException.
	 */
	private Object tap(Tag tag) {
		shadowOf(adapter).dispatchTagDiscovered(tag);
		// Idling the main looper runs any work queued by the dispatch, so the callbacks have fired
		// before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		return reported.get(reported.size() - 1);
	}

	private List<Product> products(CardInformation info) {
		final List<Product> read = new ArrayList<Product>();
		// A read error fails the test at once by throwing from the callback; the directory entries
		// found during detection choose which products are read.
		ITSOFramework.getInstance().getProducts(new IITSOFrameworkCallback() {
			public void onReadComplete(List<? extends Product> productList) {
				read.addAll(productList);
			}

			public void onReadError(Outcome.Code code) {
				throw new AssertionError(code);
			}
		}, info.getIPEHeaderList().toArray(new DirEntry[0]));
		// read stays empty until the queued work on the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		return read;
	}

	@Test
	public void cmd2CardGivesIsrnBlockedFlagAndProducts() throws Exception {
		// The flexi is present and the shell-blocked bit is set, and the ISO tag with this
		// parameter EF is expected to be typed CMD2.
		CardInformation info = (CardInformation) tap(StandInCard.iso(CardImages.PARAM_EF, CardImages.cmd2Sectors(true, true)).tag());
		assertEquals(ITSOCardType.CMD2, info.getCardType());
		assertEquals("633597 1234 0000 0015", info.getShellHeader().getFormattedISRN());
		assertTrue(info.getShellHeader().isBlocked());

		List<Product> products = products(info);
		// Products come back in directory slot order: the Type23 from slot 0 first, then the
		// Type22 from slot 12.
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
		// The 10 comes from the value record group image in sector 3, not from the Type22 record.
		assertEquals(10, flexi.getNewestVRInternal().getNumRemainingPasses());

		// The XML is checked only for the two amounts and the IIN, not for its structure.
		String xml = new XmlConverter(info, products).generateCardXml();
		assertTrue(xml, xml.contains("1250") && xml.contains("850") && xml.contains("633597"));
	}

	@Test
	public void desfireMifareClassicAndUltralightCardsGiveCardInformation() {
		// The same sectors on a DESFire tag, this time not blocked, are typed CMD7 and give the
		// same ISRN.
		CardInformation desfire = (CardInformation) tap(StandInCard.desfire(CardImages.cmd2Sectors(true, false)).tag());
		assertEquals(ITSOCardType.CMD7, desfire.getCardType());
		assertEquals("633597 1234 0000 0015", desfire.getShellHeader().getFormattedISRN());

		// In classicSectors the log sits in slot 3 after the Type23 in slot 0, so the second
		// product read is the CyclicLog.
		CardInformation classic = (CardInformation) tap(StandInCard.classic(CardImages.classicSectors()).tag());
		assertEquals(ITSOCardType.CMD1, classic.getCardType());
		assertEquals(23, classic.getIPEHeaderList().get(0).getTYP());
		// The log's record: every getter answers after getIIN
		TransientTicketRecord record = ((CyclicLog) products(classic).get(1)).getCurrentRecord();
		assertEquals(0, record.getIIN());
		assertNotNull(record.getHeader());

		CardInformation ultralight = (CardInformation) tap(StandInCard.ultralight(CardImages.ultralightPages()).tag());
		// Ultralight has pages rather than sectors; the entry after the IIN in page 6 is expected
		// to yield a Type23.
		assertEquals(ITSOCardType.CMD4, ultralight.getCardType());
		assertEquals(23, ((Type23) products(ultralight).get(0)).getIPEDirEntry().getTYP());
	}

	@Test
	public void cmd2CardSelectingSectorsByFidGivesItsProducts() {
		// This parameter EF names the ITSO DF by file ID instead of PARAM_EF's path, and both
		// products must still be found.
		CardInformation info = (CardInformation) tap(StandInCard.iso(CardImages.hex("C30101 C6020103"), CardImages.cmd2Sectors(true, false)).tag());
		assertEquals(2, products(info).size());
	}

	@Test
	public void directoryCopiesAndSectorTableOfCmd2Cards() {
		// The newer copy (sequence 0, after 255) holds the flexi.
		byte[][] sectors = CardImages.cmd2Sectors(true, false);
		// Sector 14 becomes the copy without the flexi. Its byte 74 is set to 0xFF and sector 15's
		// to 0, so sector 15 is chosen only if 0 counts as following 255, which gives the two
		// entries counted.
		sectors[14] = CardImages.cmd2Sectors(false, false)[14];
		sectors[14][74] = (byte) 0xFF;
		sectors[15][74] = 0;
		assertEquals(2, ((CardInformation) tap(StandInCard.iso(CardImages.PARAM_EF, sectors).tag())).getIPEHeaderList().size());

		// 15 sectors: 12 values of 4 bits fill the 6-byte table exactly.
		byte[][] fifteen = new byte[15][];
		System.arraycopy(CardImages.cmd2Sectors(false, false), 0, fifteen, 0, 13);
		// The 15-sector card needs its own shell values and a directory with only the Type23
		// entry.
		fifteen[0] = CardImages.hex(CardImages.SHELL.replace("30100D07", "300F0C06"));
		fifteen[13] = CardImages.hex("2C01 5C2134A904" + "0000000000".repeat(11) + "F00000000000 02 2111223344 0000000000000000");
		// Both directory copies share one array, so they are identical.
		fifteen[14] = fifteen[13];
		CardInformation info = (CardInformation) tap(StandInCard.iso(CardImages.PARAM_EF, fifteen).tag());
		assertEquals(Type23.class, products(info).get(0).getClass());
	}

	@Test
	public void shellAndParameterEfParsing() {
		// The shell after a card's 16-byte UID block
		ITSOShell shell = new ITSOShell(CardImages.hex("00".repeat(16) + CardImages.SHELL), 16);
		assertEquals(CardImages.SHELL.replace(" ", ""), ByteUtils.byteArrayToString(shell.getFullShell()));
		// A TLV of 129 bytes before the DF's file ID
		ParameterEF paramEF = new ParameterEF(CardImages.hex("C30101 E081" + "00".repeat(129) + "C6020103"), 0);
		assertEquals(1, paramEF.getStorageEFShortFID());
		assertEquals("0103", ByteUtils.byteArrayToString(paramEF.getITSODF()));
	}

	@Test
	public void productFieldsDecodeUnsigned() {
		// Types 27 and 28: amount paid 0x8000
		byte[] type27 = new byte[44];
		type27[0] = 0x1C;
		type27[5] = (byte) 0x80;
		type27[7] = 0x01;
		// Expecting 32768 checks that the amount is read unsigned; a signed 16-bit read would give
		// -32768.
		assertEquals(32768, ((Type27) IPE.getInstance(entry("6C1134A904"), Arrays.asList(type27))).getAmountPaid().getAmount());
		byte[] type28 = type27.clone();
		type28[7] = 0;
		assertEquals(32768, ((Type28) IPE.getInstance(entry("701134A904"), Arrays.asList(type28))).getAmountPaid().getAmount());

		// Type24: auto-renew time 1 (bit 3 of byte 14), outward validity 128 (low bit of byte 15), one transfer of count 1
		byte[] type24 = new byte[128];
		type24[0] = 0x70;
		type24[11] = 1;
		type24[14] = 0x08;
		type24[15] = 0x01;
		type24[62] = (byte) 0x80;
		// Each cast relies on IPE.getInstance choosing the subclass from the given directory entry
		// and record list.
		Type24 ticket = (Type24) IPE.getInstance(entry("601134A904"), Arrays.asList(type24));
		assertEquals(1, ticket.getAutoRenewTimeAfterExpiry());
		// 128 is reached only if the low bit of byte 15 is taken as the field's top bit, so this
		// checks a field that spans two bytes.
		assertEquals(128, ticket.getOutPeriodValidity());
		assertEquals(1, ticket.getTransfers()[0].getNumTransfers());

		// A value group with an extension of reference number 128
		VRDG group = new VRDG(22, 0, CardImages.hex("1431 300500010211223344012800002904 00800000 2111223344000009 0102030405060708"));
		// A reference number of 128 survives only if the extension byte is read unsigned.
		assertEquals(128, group.getVRDGExtension().getVGXRefNum());
	}

	private static IPEDirEntry entry(String hex) {
		return new IPEDirEntry(CardImages.hex(hex), 0, 0);
	}

	@Test
	public void transientRecordWithUserDataAndCipeFlags() {
		// The record is built directly from a log directory entry and its bytes, with no card
		// involved.
		TransientTicketRecord record = new TransientTicketRecord(new LogDirEntry(CardImages.hex("8A01000000"), 0, 0),
				CardImages.hex("2000 9000 000000 000001 BBCCDDEEFF11 2111223344000009 0102030405060708"));
		// Boolean.FALSE rather than null is expected, so the flag is decoded for this record.
		assertEquals(Boolean.FALSE, record.isInvalidTravelDetected());
		assertEquals("BBCCDDEEFF11", ByteUtils.byteArrayToString(record.getUserDefined()));
		assertEquals("0102030405060708", ByteUtils.byteArrayToString(record.getSeal()));
	}

	@Test
	public void removedOrUnsupportedCardIsReported() {
		StandInCard card = StandInCard.iso(CardImages.PARAM_EF, CardImages.cmd2Sectors(true, false));
		// Per AppStartTest, detection alone takes 9 commands, so a card that stops answering after
		// 4 fails during detection; that must come through onCardDetectionError as
		// ERROR_CM_NOT_PRESENT.
		card.removeAfter(4);
		assertEquals(Outcome.Code.ERROR_CM_NOT_PRESENT, tap(card.tag()));
		assertEquals(Outcome.Code.ERROR_CM_UNSUPPORTED, tap(ShadowNfcAdapter.createMockTag()));
	}
}
