/*
 * Turns the raw byte stream collected from a meter into measurement list entries.
 * collectedMessageParse repeatedly cuts a frame from the head of DeviceData.COLLECTED_MESSAGE with
 * parse, which checks the start byte, the command byte, a model-dependent length, an end marker
 * and a trailing CRC-8. Measurement frames are decoded by the model-specific
 * parseMeasurementDataType methods and added to DeviceData.ARRAY_MEASUREMENT, while bytes that do
 * not form a valid frame are skipped up to the next 0x02. For two models, consecutive lipid or
 * TC/HDL packets are merged into one list row using the static grouping state, and progress and
 * list refreshes are posted to the UI thread through MainActivity.at.
 */
package com.telvazo.wonjunlee.bdir.protocol;

import android.content.Context;
import android.util.Log;

import com.telvazo.wonjunlee.bdir.activity.MainActivity;
import com.telvazo.wonjunlee.bdir.constants.Command;
import com.telvazo.wonjunlee.bdir.constants.Model;
import com.telvazo.wonjunlee.bdir.constants.Type;
import com.telvazo.wonjunlee.bdir.packet.MeasurementPacket;
import com.telvazo.wonjunlee.bdir.packet.SerialNumberPacket;
import com.telvazo.wonjunlee.bdir.singletone.DeviceData;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Frame parser for the meter protocol. The static fields track how consecutive
 * measurement packets are grouped into a single list entry, and they persist between calls to
 * collectedMessageParse.
 */
public class Parser {
	/**
	 * Which strip family is being grouped: MULTITYPE_NONE, MULTITYPE_LIPID (strip 0x01) or
	 * MULTITYPE_TC_HDL (strip 0x05).
	 */
	public static int multiType;
	/**
	 * Position in DeviceData.ARRAY_MEASUREMENT of the row that later packets of the current group
	 * are merged into, or NULL_INT when no group is open.
	 */
	public static int index;
	/**
	 * Data type of the last packet added to the current group; a following packet whose data type
	 * is not greater than this starts a new row instead of merging.
	 */
	public static int lastnum;
	public final static int MULTITYPE_NONE = 0;
	public final static int MULTITYPE_LIPID = 1;
	public final static int MULTITYPE_TC_HDL = 2;
	public final static int NULL_INT = -1;
	static {
		multiType = MULTITYPE_NONE;
		index = NULL_INT;
		lastnum = NULL_INT;
	}

	/**
	 * Drains DeviceData.COLLECTED_MESSAGE one frame at a time until it is empty or holds no
	 * further 0x02 byte, then refreshes the list on the UI thread. Each valid frame is removed by
	 * copying the remainder after parsedData.length bytes, so the buffer always starts at the next
	 * unread byte. multiType, index and lastnum survive between calls, so a group begun in one
	 * call can keep receiving packets in the next.
	 */
	public static void collectedMessageParse(Context con) {
		while (DeviceData.COLLECTED_MESSAGE.length > 0) {
			try {
				// Pauses 10 ms before each attempt; an interruption is only printed and the loop
				// goes on.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			byte[] parsedData = parse(DeviceData.COLLECTED_MESSAGE);

			if (parsedData != null) {
				// parse returns non-null only when byte 0 is 0x02 and at least two bytes exist, so
				// index 1 is in range here; byte 1 is the command that chose the frame layout.
				if (DeviceData.COLLECTED_MESSAGE[1] == Command.CMD_MEASUREMENT_DATA) {
					progressOnOff(true);
					MeasurementPacket packet = parseMeasurementData(parsedData);
					int stripType = packet.getStripType();
					int dataType = packet.getDataType();
					// Any other strip type closes the open group, so the next lipid or TC/HDL
					// packet opens a new row.
					if (stripType != Type.STRIP_LIPID && stripType != Type.STRIP_TC_HDL) {
						multiType = MULTITYPE_NONE;
						index = NULL_INT;
						lastnum = NULL_INT;
					}

					// Only these two models merge packets; every other model adds one row per
					// packet in the else branch below.
					if (Model.MODEL_MMD_1_BL == DeviceData.MODEL || Model.MODEL_MSD_1_BLUE == DeviceData.MODEL) {
						switch (multiType) {
							case MULTITYPE_NONE:
								if (stripType == Type.STRIP_LIPID) {
									multiType = MULTITYPE_LIPID;
									// index is read before the add, so it is the position this
									// packet takes once appended.
									index = DeviceData.ARRAY_MEASUREMENT.size();
									lastnum = packet.getDataType();
								} else if (stripType == Type.STRIP_TC_HDL) {
									multiType = MULTITYPE_TC_HDL;
									index = DeviceData.ARRAY_MEASUREMENT.size();
									lastnum = packet.getDataType();
								}
								// Added in every branch of this case, including strips of neither
								// family, which leave the group closed.
								DeviceData.ARRAY_MEASUREMENT.add(packet);
								break;

							case MULTITYPE_LIPID:
								if (stripType == Type.STRIP_LIPID) {
									// A data type that does not rise marks the start of a new set.
									// Example: with lastnum 3, a packet of type 1 gives 3 >= 1 and
									// starts a new row, while a packet of type 4 gives 3 >= 4
									// false and is merged.
									if (lastnum >= dataType) {
										lastnum = dataType;
										index = DeviceData.ARRAY_MEASUREMENT.size();
										multiType = MULTITYPE_LIPID;
										DeviceData.ARRAY_MEASUREMENT.add(packet);
									} else {
										lastnum = dataType;
										multiType = MULTITYPE_LIPID;
										// Merging appends the new value, unit, data type label and
										// timestamp to the grouped row, each after a newline, so
										// the set shows stacked in one row; the packet itself is
										// not added to the list.
										String unitStr = DeviceData.ARRAY_MEASUREMENT.get(index).getUnitStr();
										String dataTypeStr = DeviceData.ARRAY_MEASUREMENT.get(index).get_dataTypeStr();
										String value = DeviceData.ARRAY_MEASUREMENT.get(index).getValue();
										String date = DeviceData.ARRAY_MEASUREMENT.get(index).getDateArrayStr();
										DeviceData.ARRAY_MEASUREMENT.get(index).setValue(value + "\n" + packet.getValue());
										DeviceData.ARRAY_MEASUREMENT.get(index).setUnitStr(unitStr + "\n" + packet.getUnitStr());
										DeviceData.ARRAY_MEASUREMENT.get(index).set_dataTypeStr(dataTypeStr + "\n" + packet.getDataTypeStr());
										DeviceData.ARRAY_MEASUREMENT.get(index).setDateArrayStr(date + "\n" + packet.getYear() + "/" + packet.getMonth() + "/" + packet.getDay() + " " + packet.getHour() + ":" + packet.getMin() + ":" + packet.getSec());
									}
								} else if (stripType == Type.STRIP_TC_HDL) {
									// Switching family opens a new row even while the previous
									// group is still open.
									multiType = MULTITYPE_TC_HDL;
									index = DeviceData.ARRAY_MEASUREMENT.size();
									lastnum = packet.getDataType();
									DeviceData.ARRAY_MEASUREMENT.add(packet);
								}
								break;

							case MULTITYPE_TC_HDL:
								if (stripType == Type.STRIP_LIPID) {
									multiType = MULTITYPE_LIPID;
									index = DeviceData.ARRAY_MEASUREMENT.size();
									lastnum = packet.getDataType();
									DeviceData.ARRAY_MEASUREMENT.add(packet);
								} else if (stripType == Type.STRIP_TC_HDL) {
									// Same rising-data-type rule as the lipid group above.
									if (lastnum >= dataType) {
										lastnum = dataType;
										index = DeviceData.ARRAY_MEASUREMENT.size();
										multiType = MULTITYPE_TC_HDL;
										DeviceData.ARRAY_MEASUREMENT.add(packet);
									} else {
										lastnum = dataType;
										multiType = MULTITYPE_TC_HDL;
										String unitStr = DeviceData.ARRAY_MEASUREMENT.get(index).getUnitStr();
										String dataTypeStr = DeviceData.ARRAY_MEASUREMENT.get(index).get_dataTypeStr();
										String value = DeviceData.ARRAY_MEASUREMENT.get(index).getValue();
										String date = DeviceData.ARRAY_MEASUREMENT.get(index).getDateArrayStr();
										DeviceData.ARRAY_MEASUREMENT.get(index).setValue(value + "\n" + packet.getValue());
										DeviceData.ARRAY_MEASUREMENT.get(index).setUnitStr(unitStr + "\n" + packet.getUnitStr());
										DeviceData.ARRAY_MEASUREMENT.get(index).set_dataTypeStr(dataTypeStr + "\n" + packet.getDataTypeStr());
										DeviceData.ARRAY_MEASUREMENT.get(index).setDateArrayStr(date + "\n" + packet.getYear() + "/" + packet.getMonth() + "/" + packet.getDay() + " " + packet.getHour() + ":" + packet.getMin() + ":" + packet.getSec());
									}
								}
								break;

						}
					} else {
						DeviceData.ARRAY_MEASUREMENT.add(packet);
					}
					// Drops the consumed frame; a frame equal to the whole buffer leaves an empty
					// array, which ends the loop.
					DeviceData.COLLECTED_MESSAGE = Arrays.copyOfRange(DeviceData.COLLECTED_MESSAGE, parsedData.length, DeviceData.COLLECTED_MESSAGE.length);
					Log.d("TAG", "PARSE Complete. COLLECETED MESSAGE : " + Arrays.toString(DeviceData.COLLECTED_MESSAGE));
				} else {
					// Serial number, storage count and other valid frames are only logged and
					// removed here.
					Log.d("PARSER", "REMAINING COMMAND: " + Arrays.toString(parsedData));
					DeviceData.COLLECTED_MESSAGE = Arrays.copyOfRange(DeviceData.COLLECTED_MESSAGE, parsedData.length, DeviceData.COLLECTED_MESSAGE.length);
				}
				continue;
			} else if (DeviceData.COLLECTED_MESSAGE.length == 0) {
				if (MainActivity.at != null) {
					MainActivity.at.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressOnOff(false);
							DeviceData.LIST_ADAPTER.notifyDataSetChanged();
						}
					});
				}
				return;
			}


			/// 다음 명령어의 시작 바이트인 0x02의 위치를 찾습니다. 모든 명령어는 0x02로 시작하며, 없으면 -1을 반환합니다.
			int next = next0x02(DeviceData.COLLECTED_MESSAGE);
			Log.d("TAG", "(BEFORE) PARSED DATA : " + Arrays.toString(DeviceData.COLLECTED_MESSAGE));
			// With no later start byte nothing in the buffer can begin a frame, so the whole
			// buffer, including any partial frame at its head, is discarded.
			if (next == -1) {
				Log.d("periodicalParse", "No 0x02!");
				DeviceData.COLLECTED_MESSAGE = new byte[]{};
				break;
			} else {
				progressOnOff(true);
				// Cuts away everything before the next 0x02, dropping the rejected head byte and
				// whatever followed it.
				DeviceData.COLLECTED_MESSAGE = Arrays.copyOfRange(DeviceData.COLLECTED_MESSAGE, next, DeviceData.COLLECTED_MESSAGE.length);
				Log.d("TAG", "(AFTER) PARSED DATA : " + Arrays.toString(DeviceData.COLLECTED_MESSAGE));
			}

		}
		// Runs once the loop ends, by break or by an emptied buffer, hiding the progress indicator
		// and redrawing the list.
		if (MainActivity.at != null) {
			MainActivity.at.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Parser.progressOnOff(false);
					DeviceData.LIST_ADAPTER.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Posts the progress state to MainActivity on its UI thread, whichever thread calls this; does
	 * nothing when MainActivity.at is null.
	 */
	public static void progressOnOff(final boolean b) {
		if (MainActivity.at != null) {
			MainActivity.at.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					MainActivity.progressOnOff(b);

				}
			});
		}
	}

	/**
	 * Returns a copy of the one complete, CRC-checked frame at the start of arrays, or null if the
	 * head is not a valid frame. Bytes after the frame are ignored; the caller removes
	 * returned.length bytes. Each layout is 0x02, command, payload, 0x03, then a CRC-8 over every
	 * byte before it.
	 */
	public static byte[] parse(byte[] arrays) {
		Log.d("Parser.parse", "Data:" + Arrays.toString(arrays));
		if (arrays == null) {
			return null;
		} else if (arrays.length == 0) {
			return null;
		}

		if (arrays[0] != 0x02) {
			return null;
		}

		byte[] subArray = null;
		byte crc;
		final int END_MESSAGE = 0x03;

		// Needed before reading the command byte; a lone 0x02 is treated as no frame.
		if (arrays.length < 2) {
			return null;
		}

		final int SERIAL_NUMBER = 0x02;
		final int MEASUREMENT = 0x04;
		final int DATA_STORAGE_COUNT = 0x03;


		Log.d("Parser.parse", "Before Switch");
		// Commands other than the three below leave subArray null, so the caller resynchronises to
		// the next 0x02.
		switch (arrays[1]) {
			case SERIAL_NUMBER:

				Log.d("Parser.parse", "SERIAL_NUMBER");
				final int SERIAL_LENGTH = 15;

				// Serial frame: 15 bytes, end marker at byte 13, CRC at byte 14 computed over
				// bytes 0 to 13.
				if (arrays.length < SERIAL_LENGTH)
					return null;

				if (arrays[13] != END_MESSAGE)
					return null;
				subArray = Arrays.copyOfRange(arrays, 0, SERIAL_LENGTH);
				byte[] comSubArray = Arrays.copyOfRange(arrays, 0, SERIAL_LENGTH - 1);


				crc = subArray[14];
				if (crc != CRC.getCRC8(comSubArray)) {
					Log.d("TAG", "CRC Not Equal: " + crc + ", " + CRC.getCRC8(comSubArray));
					return null;
				}
				break;
			case DATA_STORAGE_COUNT:
				Log.d("Parser.parse", "DATA_STORAGE_COUNT");
				final int DATA_STORAGE_COUNT_LENGTH = 6;


				// Storage count frame: 6 bytes with two count bytes, end marker at byte 4, CRC at
				// byte 5 over bytes 0 to 4.
				if (arrays.length < DATA_STORAGE_COUNT_LENGTH)
					return null;

				if (arrays[4] != END_MESSAGE)
					return null;

				subArray = Arrays.copyOfRange(arrays, 0, DATA_STORAGE_COUNT_LENGTH);

				byte[] comSubArray_storageCount = Arrays.copyOfRange(arrays, 0, DATA_STORAGE_COUNT_LENGTH - 1);

				crc = subArray[5];
				if (crc != CRC.getCRC8(comSubArray_storageCount)) {
					Log.d("TAG", "CRC Not Equal: " + crc + ", " + CRC.getCRC8(comSubArray_storageCount));
					return null;
				}

				break;
			case MEASUREMENT:
				int MEASUREMENT_DATA_LENGTH = 0;
				// The measurement frame length depends on the connected model: 21, 14, 25 or 16
				// bytes, with the end marker one byte before the CRC, which comes last. A model
				// not listed leaves subArray null.
				switch (DeviceData.MODEL) {
					case Model.MODEL_MGD_1001:
					case Model.MODEL_MGD_1001_PL:
					case Model.MODEL_MGD_2001:
						MEASUREMENT_DATA_LENGTH = 21;
						if (arrays.length < MEASUREMENT_DATA_LENGTH)
							return null;

						if (arrays[19] != END_MESSAGE)
							return null;
						subArray = Arrays.copyOfRange(arrays, 0, MEASUREMENT_DATA_LENGTH);

						byte[] comSubArray_mgd = Arrays.copyOfRange(arrays, 0, MEASUREMENT_DATA_LENGTH - 1);

						crc = subArray[20];
						if (crc != CRC.getCRC8(comSubArray_mgd)) {
							Log.d("TAG", "CRC Not Equal: " + crc + ", " + CRC.getCRC8(comSubArray_mgd));
							return null;
						}
						break;
					case Model.MODEL_MGD_1002_A:
						MEASUREMENT_DATA_LENGTH = 14;
						if (arrays.length < MEASUREMENT_DATA_LENGTH) {
							return null;
						}

						if (arrays[12] != END_MESSAGE) {
							return null;
						}

						subArray = Arrays.copyOfRange(arrays, 0, MEASUREMENT_DATA_LENGTH);
						byte[] comSubArray_mgd1002a = Arrays.copyOfRange(arrays, 0, MEASUREMENT_DATA_LENGTH - 1);

						crc = subArray[13];
						if (crc != CRC.getCRC8(comSubArray_mgd1002a)) {
							Log.d("TAG", "CRC Not Equal: " + crc + ", " + CRC.getCRC8(comSubArray_mgd1002a));
							return null;
						}
						break;
					case Model.MODEL_MMD_1_BL:
					case Model.MODEL_MSD_1_BLUE:
						MEASUREMENT_DATA_LENGTH = 25;
						if (arrays.length < MEASUREMENT_DATA_LENGTH) {
							return null;
						}

						if (arrays[23] != END_MESSAGE) {
							return null;
						}

						subArray = Arrays.copyOfRange(arrays, 0, MEASUREMENT_DATA_LENGTH);

						byte[] comSubArray_mmd = Arrays.copyOfRange(arrays, 0, MEASUREMENT_DATA_LENGTH - 1);

						crc = subArray[24];
						if (crc != CRC.getCRC8(comSubArray_mmd)) {
							Log.d("TAG", "CRC Not Equal: " + crc + ", " + CRC.getCRC8(comSubArray_mmd));
							return null;
						}
						break;
					case Model.MODEL_MHD_1:
						MEASUREMENT_DATA_LENGTH = 16;
						if (arrays.length < MEASUREMENT_DATA_LENGTH) {
							return null;
						}
						if (arrays[14] != END_MESSAGE) {
							return null;
						}

						subArray = Arrays.copyOfRange(arrays, 0, MEASUREMENT_DATA_LENGTH);

						byte[] comSubArray_mhd = Arrays.copyOfRange(arrays, 0, MEASUREMENT_DATA_LENGTH - 1);

						crc = subArray[15];
						if (crc != CRC.getCRC8(comSubArray_mhd)) {
							Log.d("TAG", "CRC Not Equal: " + crc + ", " + CRC.getCRC8(comSubArray_mhd));
							return null;
						}
						break;
				}
				break;
			default:
				break;
		}
		return subArray;
	}


	/**
	 * Chooses the decoder matching DeviceData.MODEL; the frame should already have passed parse
	 * for the same model so its length fits the decoder's indexes. Returns null for a model not
	 * listed.
	 */
	public static MeasurementPacket parseMeasurementData(byte[] parseData) {
		MeasurementPacket packet = null;
		switch (DeviceData.MODEL) {
			case Model.MODEL_MGD_1001:
			case Model.MODEL_MGD_1001_PL:
			case Model.MODEL_MGD_2001:
				Log.d("TAG", "MODEL_MGD_1001, MODEL_MGD_1001_PL, MODEL_MGD_2001");
				packet = parseMeasurementDataType1(parseData);
				break;
			case Model.MODEL_MGD_1002_A:
				Log.d("TAG", "MODEL_MGD_1002_A");
				packet = parseMeasurementDataType2(parseData);
				break;
			case Model.MODEL_MMD_1_BL:
			case Model.MODEL_MSD_1_BLUE:
				Log.d("TAG", "MODEL_MMD_1_BL");
				packet = parseMeasurementDataType3(parseData);
				break;
			case Model.MODEL_MHD_1:
				Log.d("TAG", "MODEL_MHD_1");
				packet = parseMeasurementDataType4(parseData);
				break;
		}

		return packet;
	}

	/**
	 * Decodes a 21-byte frame: record number as big-endian unsigned 16 bits, date and time as two
	 * ASCII characters per field, glucose value as big-endian unsigned 16 bits, then an event
	 * byte. Example: number bytes 0x01, 0x2C give 1*256 + 44 = 300.
	 */
	public static MeasurementPacket parseMeasurementDataType1(byte[] parseData) {

		MeasurementPacket packet = new MeasurementPacket();

		if (parseData[0] == 0x02) {
			if (parseData[1] == 0x04) {
				// A failing header check yields null instead of a partly filled packet.
				if (parseData[19] == 0x03) {
					byte rawNum[] = {parseData[2], parseData[3]};
					byte rawYear[] = {parseData[4], parseData[5]};
					byte rawMonth[] = {parseData[6], parseData[7]};
					byte rawDay[] = {parseData[8], parseData[9]};
					byte rawHour[] = {parseData[10], parseData[11]};
					byte rawMin[] = {parseData[12], parseData[13]};
					byte rawSec[] = {parseData[14], parseData[15]};
					byte rawValue[] = {parseData[16], parseData[17]};
					byte EVENT = parseData[18];

					int num0 = ((0x000000FF & rawNum[0]) * 256 + (0x000000FF & rawNum[1]));

					int value = ((0x000000FF & rawValue[0]) * 256 + (0x000000FF & rawValue[1]));

					Log.d("TAG", Arrays.toString(parseData));
					try {
						packet.setNum(num0);
						packet.setYear(new String(rawYear, 0, 2, "US-ASCII"));
						packet.setMonth(new String(rawMonth, 0, 2, "US-ASCII"));
						packet.setDay(new String(rawDay, 0, 2, "US-ASCII"));
						packet.setHour(new String(rawHour, 0, 2, "US-ASCII"));
						packet.setMin(new String(rawMin, 0, 2, "US-ASCII"));
						packet.setSec(new String(rawSec, 0, 2, "US-ASCII"));
						packet.setDataType(Type.DATA_GLU);
						// Sets the displayed value, replacing it with Low or High outside 20 to
						// 600.
						limitConversionValue(packet, value, Type.DATA_GLU);

						packet.setEvent(EVENT);

						packet.setUnitStr("mg/dL");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					packet = null;
				}
			} else {
				packet = null;
			}
		} else {
			packet = null;
		}
		return packet;
	}

	/**
	 * Decodes a 14-byte frame whose date fields are single binary bytes formatted as two digits,
	 * so 5 becomes "05"; this layout has no seconds field.
	 */
	public static MeasurementPacket parseMeasurementDataType2(byte[] parseData) {
		MeasurementPacket packet = new MeasurementPacket();
		if (parseData[0] == 0x02) {
			if (parseData[1] == 0x04) {
				if (parseData[12] == 0x03) {
					byte rawNum[] = {parseData[2], parseData[3]};
					byte rawYear = parseData[4];
					byte rawMonth = parseData[5];
					byte rawDay = parseData[6];
					byte rawHour = parseData[7];
					byte rawMin = parseData[8];
					byte rawValue[] = {parseData[9], parseData[10]};
					byte rawEVENT = parseData[11];

					int num0 = ((0x000000FF & rawNum[0]) * 256 + (0x000000FF & rawNum[1]));
					int value = (0x000000FF & rawValue[0]) * 256 + (0x000000FF & rawValue[1]);

					Log.d("TAG", Arrays.toString(parseData));
					packet.setNum(num0);
					packet.setYear(String.format("%02d", rawYear));
					packet.setMonth(String.format("%02d", rawMonth));
					packet.setDay(String.format("%02d", rawDay));
					packet.setHour(String.format("%02d", rawHour));
					packet.setMin(String.format("%02d", rawMin));
					packet.setEvent(rawEVENT);
					packet.setDataType(Type.DATA_GLU);
					limitConversionValue(packet, value, Type.DATA_GLU);
					packet.setUnitStr("mg/dL");

				} else {
					packet = null;
				}
			} else {
				packet = null;
			}
		} else {
			packet = null;
		}
		return packet;
	}

	/**
	 * Decodes a 25-byte frame that, unlike the others, carries its own strip type and data type,
	 * so the range check and labels follow the packet rather than a fixed type.
	 */
	public static MeasurementPacket parseMeasurementDataType3(byte[] parseData) {
		MeasurementPacket packet = new MeasurementPacket();
		if (parseData[0] == 0x02) {
			if (parseData[1] == 0x04) {
				if (parseData[23] == 0x03) {
					byte rawNum[] = {parseData[2], parseData[3]};
					byte rawYear[] = {parseData[4], parseData[5]};
					byte rawMonth[] = {parseData[6], parseData[7]};
					byte rawDay[] = {parseData[8], parseData[9]};
					byte rawHour[] = {parseData[10], parseData[11]};
					byte rawMin[] = {parseData[12], parseData[13]};
					byte rawSec[] = {parseData[14], parseData[15]};

					byte rawStripType = parseData[16];
					byte rawDataType = parseData[17];
					// The four value bytes are reversed because ByteBuffer reads big-endian by
					// default, so bytes 18 to 21 are taken as a little-endian IEEE 754 float.
					// Example: 00 00 C8 42 becomes 42 C8 00 00, read as 100.0.
					byte rawValue[] = {parseData[21], parseData[20], parseData[19], parseData[18]};
					byte EVENT = parseData[22];
					float value = ByteBuffer.wrap(rawValue).getFloat();

					int num0 = ((0x000000FF & rawNum[0]) * 256 + (0x000000FF & rawNum[1]));

					Log.d("ParseType3RAW", Arrays.toString(parseData));
					try {
						packet.setNum(num0);
						packet.setYear(new String(rawYear, 0, 2, "US-ASCII"));
						packet.setMonth(new String(rawMonth, 0, 2, "US-ASCII"));
						packet.setDay(new String(rawDay, 0, 2, "US-ASCII"));
						packet.setHour(new String(rawHour, 0, 2, "US-ASCII"));
						packet.setMin(new String(rawMin, 0, 2, "US-ASCII"));
						packet.setSec(new String(rawSec, 0, 2, "US-ASCII"));

						packet.setStripType(rawStripType);

						packet.setDataType(rawDataType);

						// The unit is set before the range check so a Low or High result can clear
						// it.
						packet.setUnitStr("mg/dL");
						if (!limitConversionValue(packet, value, rawDataType)) {
							DecimalFormat df = new DecimalFormat("#.##");
							String dfValue = df.format(value);
							// An in-range value that formats to either of these two strings is
							// shown as N/A with no unit.
							if (dfValue.equals("32767") || (dfValue.equals("3276.7"))) {
								packet.setValue("N/A");
								packet.setUnitStr("");
							}
						}

						// Stores the computed labels in the fields that the grouping code reads
						// and concatenates when merging rows.
						packet.set_stripTypeStr(packet.getStripTypeStr());
						packet.set_dataTypeStr(packet.getDataTypeStr());

						Log.d("ParseType3Value", "[" + Arrays.toString(rawValue) + "]" + ", " + value);
						packet.setEvent(EVENT);

						Log.d("ParseType3String", "Index:" + packet.getNum() + ", Date: " + packet.getYear() + "/" + packet.getMonth() + "/" + packet.getDay() + " " + packet.getHour() + ":" + packet.getMin() + ":" + packet.getSec() + ", Value:" + packet.getValue() + ", Strip: " + packet.getStripTypeStr() + ", Data: " + packet.getDataTypeStr() + "[" + rawDataType + "]" + ", MODEL: " + DeviceData.MODEL);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					packet = null;
				}
			} else {
				packet = null;
			}
		} else {
			packet = null;
		}
		return packet;
	}

	/**
	 * Decodes a 16-byte frame with one binary byte per date field, a 16-bit value in tenths, an
	 * event byte and a unit byte.
	 */
	public static MeasurementPacket parseMeasurementDataType4(byte[] parseData) {
		MeasurementPacket packet = new MeasurementPacket();
		if (parseData[0] == 0x02) {
			if (parseData[1] == 0x04) {
				if (parseData[14] == 0x03) {
					byte rawNum[] = {parseData[2], parseData[3]};
					byte rawYear = parseData[4];
					byte rawMonth = parseData[5];
					byte rawDay = parseData[6];
					byte rawHour = parseData[7];
					byte rawMin = parseData[8];
					byte rawSec = parseData[9];
					byte rawValue[] = {parseData[10], parseData[11]};
					byte rawEVENT = parseData[12];
					byte rawUNIT = parseData[13];

					int num0 = ((0x000000FF & rawNum[0]) * 256 + (0x000000FF & rawNum[1]));
					int value = (0x000000FF & rawValue[0]) * 256 + (0x000000FF & rawValue[1]);

					Log.d("TAG", Arrays.toString(parseData));
					packet.setNum(num0);
					packet.setYear(String.format("%02d", rawYear));
					packet.setMonth(String.format("%02d", rawMonth));
					packet.setDay(String.format("%02d", rawDay));
					packet.setHour(String.format("%02d", rawHour));
					packet.setMin(String.format("%02d", rawMin));
					packet.setSec(String.format("%02d", rawSec));
					packet.setEvent(rawEVENT);
					packet.setUnit(rawUNIT);
					packet.setUnitStr("g/dL");

					packet.setDataType(Type.DATA_Hb);

					// Example: value bytes 0x00, 0x8C give 140, so 14.0 lies within 5 to 25 and
					// shows as 14; a raw 40 gives 4.0 and shows Low.
					limitConversionValue(packet, (float) (value / 10.0), Type.DATA_Hb);

				} else {
					packet = null;
				}
			} else {
				packet = null;
			}
		} else {
			packet = null;
		}
		return packet;
	}

	/**
	 * Decodes a serial number frame into a model byte and ten ASCII characters. Expects at least
	 * 14 bytes; returns null on a bad header, command or end marker.
	 */
	public static SerialNumberPacket parseSerialNumber(byte[] parseData) {
		SerialNumberPacket packet = new SerialNumberPacket();


		if (parseData[0] == 0x02) {
			if (parseData[1] == 0x02) {
				if (parseData[13] == 0x03) {
					byte rawModel = parseData[2];
					byte rawSerialNumber[] = {parseData[3], parseData[4], parseData[5], parseData[6], parseData[7], parseData[8], parseData[9], parseData[10], parseData[11], parseData[12]};

					Log.d("TAG", Arrays.toString(parseData));
					try {
						packet.setModel(rawModel);
						packet.setSerialNumber(new String(rawSerialNumber, 0, 10, "US-ASCII"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					packet = null;
				}
			} else {
				packet = null;
			}
		} else {
			packet = null;
		}
		return packet;
	}


	/**
	 * Reads the stored-record count as a big-endian unsigned 16-bit value from bytes 2 and 3, so
	 * 0x00, 0x0A gives 10. The count is reset to NULL_INT first, so every false return leaves it
	 * at -1. The CRC is checked by parse, not here, and at least five bytes are expected.
	 */
	public static boolean parseStorageCount(byte[] array) {
		DeviceData.STORE_DATA_COUNT = NULL_INT;
		Log.d("parseStorageCount", "Arrays:" + Arrays.toString(array));
		if (array[0] == 0x02) {
			if (array[1] == 0x03) {
				if (array[4] == 0x03) {
					DeviceData.STORE_DATA_COUNT = (0x000000FF & array[2]) * 256 + (0x000000FF & array[3]);
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Starts at index 1 so the 0x02 that begins the rejected frame is skipped; returns the offset
	 * of the next 0x02, or -1 when there is none, which includes arrays of 0 or 1 bytes.
	 */
	public static int next0x02(byte[] byteArray) {
		for (int i = 1; i < byteArray.length; i++) {
			if (byteArray[i] == 0x02) {
				Log.d("next0x02", "DATA:" + Arrays.toString(Arrays.copyOfRange(byteArray, 0, i)));
				return i;
			}
		}

		return -1;
	}

	/**
	 * Writes the value to the packet as text with at most two decimals, or as Low or High with the
	 * unit cleared when it lies outside the range for the data type. Returns true only when Low or
	 * High was written; unlisted types are written as numbers and return false. Bounds are
	 * inclusive, so a glucose of exactly 20 or 600 shows as the number.
	 */
	public static boolean limitConversionValue(MeasurementPacket packet, float value, int type) {
		boolean limit = true;

		// The # pattern drops trailing zeros: 14.0 formats as "14" and 12.25 as "12.25".
		DecimalFormat df = new DecimalFormat("#.##");

		String dfValue = df.format(value);
		switch (type) {
			case Type.DATA_Hb:
				if (value < 5) {
					dfValue = "Low";
					packet.setUnitStr("");
				} else if (value > 25) {
					dfValue = "High";
					packet.setUnitStr("");
				} else
					limit = false;
				break;
			case Type.DATA_GLU:
				if (value < 20) {
					dfValue = "Low";
					packet.setUnitStr("");
				} else if (value > 600) {
					dfValue = "High";
					packet.setUnitStr("");
				} else
					limit = false;
				break;
			case Type.DATA_TC:
				if (value < 50) {
					dfValue = "Low";
					packet.setUnitStr("");
				} else if (value > 450) {
					dfValue = "High";
					packet.setUnitStr("");
				} else
					limit = false;
				break;
			case Type.DATA_TG:
				if (value < 30) {
					dfValue = "Low";
					packet.setUnitStr("");
				} else if (value > 650) {
					dfValue = "High";
					packet.setUnitStr("");
				} else
					limit = false;
				break;
			case Type.DATA_HDL:
				if (value < 10) {
					dfValue = "Low";
					packet.setUnitStr("");
				} else if (value > 100) {
					dfValue = "High";
					packet.setUnitStr("");
				} else
					limit = false;
				break;
			default:
				limit = false;
				break;
		}
		packet.setValue(dfValue);
		return limit;
	}
}
