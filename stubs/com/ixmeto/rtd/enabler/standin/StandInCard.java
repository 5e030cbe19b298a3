// Stand-in for an ITSO smart card (a device): holds the card's files in memory, built from the bytes
// the caller gives, and answers the commands the card classes send through android.nfc.Tag.
package com.ixmeto.rtd.enabler.standin;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * An ITSO card. Sector 0 is the shell and the last two sectors are the directory copies.
 * <ul>
 * <li>{@link #iso}: ISO 7816 (CMD2): SELECT, READ BINARY (SFI 15 = parameter EF), GET CHALLENGE,
 * UPDATE BINARY to the selected sector.</li>
 * <li>{@link #desfire}: DESFire native commands (CMD7); sector s is file 15 - s.</li>
 * <li>{@link #classic}: MIFARE Classic 1K (CMD1); sector s fills blocks 4s to 4s+2, the trailer
 * blocks read as zeros. Sector 0 is block 0 (the UID block) followed by the shell.</li>
 * <li>{@link #ultralight}: MIFARE Ultralight (CMD4); sector 0 holds the pages, 4 bytes each.</li>
 * </ul>
 * The tag service answers through {@link android.nfc.Tag}'s hidden constructor, so the real
 * android.nfc.tech classes reach it.
 */
public final class StandInCard extends INfcTag.Default {

	private static final int NFC_A = 1, ISO_DEP = 3, MIFARE_CLASSIC = 8, MIFARE_ULTRALIGHT = 9;
	private static final byte[] SW_OK = { (byte) 0x90, 0x00 };
	private static final byte[] DESFIRE_OK = { (byte) 0x91, 0x00 };
	private static final byte[] DESFIRE_MORE = { (byte) 0x91, (byte) 0xAF };

	private enum Kind { ISO, DESFIRE, CLASSIC, ULTRALIGHT }

	private final Kind kind;
	private final byte[] paramEF;
	private final byte[][] sectors;
	private final byte[] uid = { 0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66 };
	private final ArrayDeque<byte[]> frames = new ArrayDeque<byte[]>();
	private final SecureRandom random = new SecureRandom();
	private int selected = -1;
	private int transceivesLeft = -1;

	private StandInCard(Kind kind, byte[] paramEF, byte[][] sectors) {
		this.kind = kind;
		this.paramEF = paramEF;
		this.sectors = new byte[sectors.length][];
		for (int i = 0; i < sectors.length; i++) {
			this.sectors[i] = sectors[i] == null ? new byte[0] : sectors[i].clone();
		}
	}

	public static StandInCard iso(byte[] paramEF, byte[]... sectors) {
		return new StandInCard(Kind.ISO, paramEF, sectors);
	}

	public static StandInCard desfire(byte[]... sectors) {
		return new StandInCard(Kind.DESFIRE, null, sectors);
	}

	public static StandInCard classic(byte[]... sectors) {
		return new StandInCard(Kind.CLASSIC, null, sectors);
	}

	public static StandInCard ultralight(byte[] pages) {
		return new StandInCard(Kind.ULTRALIGHT, null, new byte[][] { pages });
	}

	/** The card leaves the field after n more commands. */
	public void removeAfter(int n) {
		transceivesLeft = n;
	}

	/** A tag for this card, as Android hands it to a reader callback. */
	public Tag tag() {
		Bundle nfcA = new Bundle();
		nfcA.putByteArray("atqa", new byte[] { 0x44, 0x00 });
		Bundle other = new Bundle();
		int tech;
		if (kind == Kind.CLASSIC) {
			nfcA.putShort("sak", (short) 0x08);
			tech = MIFARE_CLASSIC;
		} else if (kind == Kind.ULTRALIGHT) {
			nfcA.putShort("sak", (short) 0x00);
			tech = MIFARE_ULTRALIGHT;
		} else {
			nfcA.putShort("sak", (short) 0x20);
			other.putByteArray("histbytes", new byte[] { (byte) 0x80 });
			tech = ISO_DEP;
		}
		Tag tag = new Tag(uid, new int[] { NFC_A, tech }, new Bundle[] { nfcA, other }, 1, 1L, this);
		if (tech != ISO_DEP) {
			// Robolectric's connect() for these technologies does not record the connection.
			tag.setConnectedTechnology(tech);
		}
		return tag;
	}

	@Override
	public boolean isTagUpToDate(long cookie) {
		return true;
	}

	@Override
	public boolean isPresent(int handle) {
		return transceivesLeft != 0;
	}

	@Override
	public int connect(int handle, int technology) {
		return transceivesLeft == 0 ? -1 : 0;
	}

	@Override
	public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
		if (transceivesLeft == 0) {
			return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
		}
		if (transceivesLeft > 0) {
			transceivesLeft--;
		}
		byte[] answer;
		switch (kind) {
		case ISO:
			answer = iso7816(data);
			break;
		case DESFIRE:
			answer = desfire(data);
			break;
		default:
			answer = memory(data);
		}
		return new TransceiveResult(answer == null ? TransceiveResult.RESULT_FAILURE : TransceiveResult.RESULT_SUCCESS, answer);
	}

	private byte[] iso7816(byte[] apdu) {
		if (apdu.length < 4 || apdu[0] != 0) {
			return new byte[] { 0x6E, 0x00 };
		}
		int p1 = apdu[2] & 0xFF;
		switch (apdu[1] & 0xFF) {
		case 0xA4: // SELECT: by name (the ITSO application), by FID (the DF), by path or under the DF (a sector EF)
			if (p1 == 0x08 || p1 == 0x02) {
				int lc = apdu[4] & 0xFF;
				int fid = ((apdu[4 + lc - 1] & 0xFE) << 8) | (apdu[4 + lc] & 0xFF);
				if (fid >= sectors.length) {
					return new byte[] { 0x6A, (byte) 0x82 };
				}
				selected = fid;
			} else {
				selected = 0;
			}
			return SW_OK;
		case 0xB0: // READ BINARY, SFI in P1, offset in P2
			byte[] file = (p1 & 0x9F) == 0x8F ? paramEF : selected < 0 ? null : sectors[selected];
			if (file == null) {
				return new byte[] { 0x69, (byte) 0x86 };
			}
			return concat(Arrays.copyOfRange(file, Math.min(apdu[3] & 0xFF, file.length), file.length), SW_OK);
		case 0xD6: // UPDATE BINARY to the selected sector, offset in P2
			if (selected < 0 || apdu.length < 5) {
				return new byte[] { 0x69, (byte) 0x86 };
			}
			int offset = apdu[3] & 0xFF;
			byte[] body = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
			byte[] sector = sectors[selected];
			if (sector.length < offset + body.length) {
				sector = Arrays.copyOf(sector, offset + body.length);
			}
			System.arraycopy(body, 0, sector, offset, body.length);
			sectors[selected] = sector;
			return SW_OK;
		case 0x84: // GET CHALLENGE
			byte[] challenge = new byte[apdu.length > 4 && apdu[4] != 0 ? apdu[4] : 8];
			random.nextBytes(challenge);
			return concat(challenge, SW_OK);
		default:
			return new byte[] { 0x6D, 0x00 };
		}
	}

	private byte[] desfire(byte[] apdu) {
		if ((apdu[0] & 0xFF) != 0x90) {
			return new byte[] { 0x6A, (byte) 0x82 }; // no ISO 7816 application
		}
		switch (apdu[1] & 0xFF) {
		case 0x5A: // SelectApplication
			frames.clear();
			return DESFIRE_OK;
		case 0xBD: // ReadData: file, offset (3 bytes), length (3 bytes, 0 = to the end)
			int s = 15 - (apdu[5] & 0x0F);
			if (s >= sectors.length) {
				return new byte[] { (byte) 0x91, (byte) 0xF0 };
			}
			frames.clear();
			byte[] file = sectors[s];
			for (int i = 0; i < file.length; i += 59) {
				frames.add(Arrays.copyOfRange(file, i, Math.min(file.length, i + 59)));
			}
			return nextFrame();
		case 0x60: // GetVersion: hardware and software frames of 7 bytes, then UID, batch and date
			frames.clear();
			frames.add(new byte[] { 0x04, 0x01, 0x01, 0x01, 0x00, 0x18, 0x05 });
			frames.add(new byte[] { 0x04, 0x01, 0x01, 0x01, 0x04, 0x18, 0x05 });
			byte[] last = new byte[14];
			System.arraycopy(uid, 0, last, 0, uid.length);
			frames.add(last);
			return nextFrame();
		case 0xAF: // additional frame
			return frames.isEmpty() ? new byte[] { (byte) 0x91, 0x1C } : nextFrame();
		case 0x0A: // Authenticate: the card's encrypted challenge
			byte[] challenge = new byte[8];
			random.nextBytes(challenge);
			return concat(challenge, DESFIRE_MORE);
		default:
			return new byte[] { (byte) 0x91, 0x1C };
		}
	}

	private byte[] nextFrame() {
		byte[] frame = frames.poll();
		return concat(frame == null ? new byte[0] : frame, frames.isEmpty() ? DESFIRE_OK : DESFIRE_MORE);
	}

	/** MIFARE: authenticate (60/61 block uid key) and READ (30 n): a block, or 4 pages. */
	private byte[] memory(byte[] cmd) {
		int op = cmd[0] & 0xFF;
		if (op == 0x60 || op == 0x61) {
			return new byte[0];
		}
		if (op != 0x30 || cmd.length < 2) {
			return null;
		}
		int n = cmd[1] & 0xFF;
		if (kind == Kind.ULTRALIGHT) {
			return Arrays.copyOf(Arrays.copyOfRange(sectors[0], Math.min(n * 4, sectors[0].length), sectors[0].length), 16);
		}
		int s = n / 4;
		byte[] sector = s < sectors.length ? sectors[s] : new byte[0];
		int from = Math.min((n % 4) * 16, sector.length);
		return Arrays.copyOf(n % 4 == 3 ? new byte[0] : Arrays.copyOfRange(sector, from, sector.length), 16);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
