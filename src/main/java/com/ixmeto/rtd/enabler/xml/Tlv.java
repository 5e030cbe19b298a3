package com.ixmeto.rtd.enabler.xml;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * The Class Tlv.
 */
public final class Tlv implements com.ixmeto.rtd.enabler.common.a.TlvNode {
	
	// Call counters; the failing branches below test their parity.
	private static int cursor = 1;
	private static int marker;
	
	/** The parser. */
	private com.ixmeto.rtd.enabler.common.a.ITlvParser parser;
	
	/** The data. */
	private byte[] data;
	
	/** The tag. */
	private byte tag;

	/**
	 * Instantiates a new tlv.
	 */
	public Tlv() {
	}

	/**
	 * Instantiates a new tlv.
	 *
	 * @param parser the parser
	 * @param tag the tag
	 * @param data the data
	 */
	public Tlv(com.ixmeto.rtd.enabler.common.a.ITlvParser parser, byte tag, byte[] data) {
		// Only asBlocks uses the parser. The no-arg constructor leaves parser and data null.
		this.parser = parser;
		this.tag = tag;
		this.data = data;
	}

	/**
	 * Gets the tag.
	 *
	 * @return the tag
	 */
	@Override
	public final byte getTag() {
		int next = cursor + 35;
		marker = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
		return this.tag;
	}

	/**
	 * Gets the data.
	 *
	 * @return the data
	 */
	@Override
	public final byte[] getData() {
		int current = cursor;
		marker = (current + 57) % 128;
		int next = current + 5;
		marker = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
		return this.data;
	}

	/**
	 * Assert length.
	 *
	 * @param length the length
	 */
	@Override
	public final void assertLength(int length) {
		int counter = (marker + 29) % 128;
		cursor = counter;
		// The payload must be exactly the expected length; otherwise the message reports both
		// lengths.
		if (this.data.length != length) {
			throw new IllegalArgumentException(
					"Expected tag to be length " + length + " but was " + this.data.length);
		}
		counter += 75;
		marker = counter % 128;
		if (counter % 2 != 0) {
			throw null;
		}
	}

	/**
	 * As byte.
	 *
	 * @return the byte
	 */
	@Override
	public final byte asByte() {
		int next = marker + 5;
		cursor = next % 128;
		byte value;
		if (next % 2 == 0) {
			assertLength(1);
			value = this.data[0];
		} else {
			// A byte value requires a one-byte payload.
			assertLength(1);
			value = this.data[0];
		}
		int after = cursor + 83;
		marker = after % 128;
		if (after % 2 != 0) {
			int fault = 68 / 0;
		}
		return value;
	}

	/**
	 * As blocks.
	 *
	 * @return the list
	 */
	@Override
	public final List<com.ixmeto.rtd.enabler.common.a.TlvNode> asBlocks() {
		marker = (cursor + 115) % 128;
		// The whole payload is parsed from offset 0 into nested blocks.
		List<com.ixmeto.rtd.enabler.common.a.TlvNode> blocks = this.parser.parse(this.data, 0);
		int next = cursor + 75;
		marker = next % 128;
		if (next % 2 != 0) {
			int fault = 24 / 0;
		}
		return blocks;
	}

	/**
	 * Populate.
	 *
	 * @param object the object
	 * @param fields the fields
	 * @throws Exception the exception
	 */
	static void populate(Object object, List<XmlNode> fields) throws Exception {
		marker = (cursor + 13) % 128;
		// getMethods returns public methods, inherited ones included, in no defined order. The
		// order of fields in the XML can therefore vary between runs.
		for (Method method : object.getClass().getMethods()) {
			cursor = (marker + 49) % 128;
			if (isGetter(method)) {
				Object value = method.invoke(object, new Object[0]);
				// Strips the "get" prefix, so getProductId becomes the field "ProductId".
				XmlNode field = new XmlField(method.getName().substring(3));
				// Names already in the list are kept and later getters with the same name are
				// skipped. This applies across repeated populate calls on one list.
				if (!hasField(field.getName(), fields)) {
					int next = marker + 65;
					cursor = next % 128;
					if (next % 2 == 0) {
						fields.add(toField(value, field));
						int fault = 61 / 0;
					} else {
						fields.add(toField(value, field));
					}
					marker = (cursor + 97) % 128;
				}
			}
		}
	}

	/**
	 * To field.
	 *
	 * @param object the object
	 * @param field the field
	 * @return the field, or a block holding the nested fields
	 * @throws Exception the exception
	 */
	private static XmlNode toField(Object object, XmlNode field) throws Exception {
		if (object == null) {
			// A null value is written as an empty string rather than being omitted.
			field.setValue("");
		} else if (object instanceof Calendar) {
			marker = (cursor + 101) % 128;
			Calendar calendar = (Calendar) object;
			// The pattern uses java.util.Formatter syntax: two-digit day and month, four-digit
			// year, then 24-hour hours:minutes.
			field.setValue(CalendarUtils.getFormattedDate(calendar, "%1$td/%1$tm/%1$tY %1$tR"));
		} else if (object.getClass().isPrimitive()) {
			field.setValue(object.toString());
		} else {
			marker = (cursor + 53) % 128;
			if ((object instanceof String) || object.getClass().isEnum()) {
				field.setValue(object.toString());
			} else if (object instanceof Collection) {
				List list = (List) object;
				// Only the first element is tested. A list that starts with null is written as
				// "[]" even when later elements are set.
				if (list.isEmpty() || list.get(0) == null) {
					field.setValue("[]");
				} else {
					XmlBlock block = new XmlBlock(field.getName());
					for (int i = 0; i < list.size(); i++) {
						// Elements are named after the block with an index, such as "Products [0]"
						// and "Products [1]", and are converted recursively.
						XmlField element = new XmlField(block.getName() + " [" + i + "]");
						block.addField(toField(list.get(i), element));
					}
					// The plain field is replaced by the block, so the collection becomes a nested
					// element rather than a value.
					field = block;
				}
			} else if (object.getClass().isArray()) {
				// A byte array is rendered as one string by ByteUtils instead of element by
				// element.
				if (object.getClass() == byte[].class) {
					field.setValue(ByteUtils.byteArrayToString((byte[]) object) + "");
				} else {
					Object[] array = (Object[]) object;
					if (array.length <= 0 || array[0] == null) {
						field.setValue("[]");
					} else {
						XmlBlock block = new XmlBlock(field.getName());
						for (int i = 0; i < array.length; i++) {
							XmlField element = new XmlField(block.getName() + " [" + i + "]");
							block.addField(toField(array[i], element));
						}
						field = block;
					}
				}
			} else if (object.getClass().getName().startsWith("com.ixmeto")) {
				// Objects from com.ixmeto packages are expanded through their getters; other types
				// fall back to toString. Object graphs must not contain cycles, because expansion
				// recurses through addFields and toField.
				Method[] methods = object.getClass().getMethods();
				XmlBlock block = new XmlBlock(field.getName());
				addFields(methods, block, object);
				field = block;
			} else {
				field.setValue(object.toString());
			}
		}
		return field;
	}

	/**
	 * Adds the fields.
	 *
	 * @param methods the methods
	 * @param block the block
	 * @param object the object
	 * @throws Exception the exception
	 */
	private static void addFields(Method[] methods, XmlNode block, Object object) throws Exception {
		for (Method method : methods) {
			marker = (cursor + 61) % 128;
			String methodName = method.getName();
			if (methodName.startsWith("get")) {
				cursor = (marker + 27) % 128;
				// This applies the same filter as isGetter. Unlike populate, it does not
				// de-duplicate names inside a block.
				if (!isExcluded(methodName) && method.getParameterTypes().length == 0) {
					XmlNode field = new XmlField(methodName.substring(3));
					Object value = "";
					try {
						value = method.invoke(object, new Object[0]);
					} catch (Exception e) {
						// a failing getter keeps the empty value
					}
					block.addField(toField(value, field));
					cursor = (marker + 49) % 128;
				}
			}
		}
		int next = marker + 73;
		cursor = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
	}

	/**
	 * Checks for field.
	 *
	 * @param name the name
	 * @param fields the fields
	 * @return true, if successful
	 */
	private static boolean hasField(String name, List<XmlNode> fields) {
		int next = marker + 47;
		cursor = next % 128;
		if (next % 2 == 0) {
			fields.iterator();
			throw null;
		}
		for (XmlNode field : fields) {
			// Names are compared exactly and case-sensitively in a linear scan.
			if (field.getName().equals(name)) {
				cursor = (marker + 41) % 128;
				int after = cursor + 41;
				marker = after % 128;
				if (after % 2 != 0) {
					throw null;
				}
				return true;
			}
			cursor = (marker + 47) % 128;
		}
		return false;
	}

	/**
	 * Checks if is getter.
	 *
	 * @param method the method
	 * @return true, if is getter
	 */
	private static boolean isGetter(Method method) {
		int next = cursor + 119;
		marker = next % 128;
		if (next % 2 != 0) {
			int parameterTypeCount = method.getParameterTypes().length;
			throw null;
		}
		// A getter here is any public no-argument method starting with "get" whose name is not in
		// EXCLUTED_METHODS.
		if (method.getParameterTypes().length == 0 && method.getName().startsWith("get")
				&& !isExcluded(method.getName())) {
			marker = (cursor + 55) % 128;
			return true;
		}
		return false;
	}

	/**
	 * Checks if is excluded.
	 *
	 * @param name the name
	 * @return true, if is excluded
	 */
	private static boolean isExcluded(String name) {
		int next = marker + 65;
		cursor = next % 128;
		String[] excludedMethods = XmlConverter.EXCLUTED_METHODS;
		for (int index = 0; index < excludedMethods.length; index++) {
			if (name.equals(excludedMethods[index])) {
				int after = cursor + 51;
				marker = after % 128;
				return true;
			}
		}
		return false;
	}
}
