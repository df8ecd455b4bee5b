/*
 * Registers every setter once, in the static block, in a map keyed by normalized name; afterwards
 * the map is only read. Each setField overload looks up the setter and calls the setValue overload
 * for its own target type. A setter overrides only the overloads for the types it fills. The base
 * overloads do nothing, so a name sent to a type it doesn't handle is quietly ignored.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import com.nokia.em.bts.coreasset.application.sfp.parser.Cable;
import com.nokia.em.bts.coreasset.application.sfp.parser.Category;
import com.nokia.em.bts.coreasset.application.sfp.parser.Endpoint;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldName;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldValue;
import com.nokia.em.bts.coreasset.application.sfp.parser.HistogramSink;
import com.nokia.em.bts.coreasset.application.sfp.parser.ProductEntry;
import com.nokia.em.bts.coreasset.application.sfp.parser.Property;
import com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.hardware.BitRateFieldSetter;
import com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.histogram.HistogramFieldSetter;

/**
 * Sets one field of a parsed object from its text. The setters are registered by field name; a name in the data
 * is matched regardless of case and underscores, so "serialNumber" names FieldName.SERIAL_NUMBER. The fields of
 * an SFP are those of FieldName, the fields of a port those of Property. A field that the object does not have,
 * or a name without a setter, is passed over.
 */
public abstract class FieldSetter {

	/**
	 * HashMap.put replaces on a repeated key, so the later registrations (id, bitRate, bucket and
	 * the rest) win over any FieldName or Property constant whose normalized name matches.
	 */
	private static final Map<String, FieldSetter> SETTERS = new HashMap<>();

	static {
		for (FieldName field : FieldName.values()) {
			register(field.name(), new FieldSetter() {
				@Override
				protected void setValue(Endpoint endpoint, String value) {
					// The SFP field keeps the raw text; unlike Property, it isn't split into value
					// and unit.
					endpoint.put(field, value);
				}
			});
		}
		for (Property property : Property.values()) {
			register(property.name(), new FieldSetter() {
				@Override
				protected void setValue(ProductEntry entry, String value) {
					// "1.25 Gb/s" stores value "1.25" and unit "Gb/s"; text that doesn't start
					// with a number, such as "SFP+", is stored whole as the value.
					FieldValue fieldValue = FieldValue.parse(value);
					entry.setValue(property, fieldValue.getValue());
					// With no unit in the text, the unit stored before is kept rather than
					// cleared.
					if (fieldValue.getUnit() != null) {
						entry.setUnit(property, fieldValue.getUnit());
					}
				}
			});
		}
		// Overrides three overloads, so "id" applies to entries, SFPs and cables but not to
		// histogram segments.
		register("id", new FieldSetter() {
			@Override
			protected void setValue(ProductEntry entry, String value) {
				entry.setId(value);
			}

			@Override
			protected void setValue(Endpoint endpoint, String value) {
				endpoint.setId(value);
			}

			@Override
			protected void setValue(Cable cable, String value) {
				cable.setId(value);
			}
		});
		register("bitRate", new BitRateFieldSetter());
		register("bucket", new HistogramFieldSetter());
		// Text naming no Category gives Category.EMPTY.
		register("category", cableSetter((cable, value) -> cable.setCategory(category(value))));
		register("description", cableSetter(Cable::setDescription));
		// The four measurement names fill the first to fourth value/unit slots of the cable.
		register("value", measurementSetter(Cable::setFirstMeasurementValue, Cable::setFirstMeasurementUnit));
		register("min", measurementSetter(Cable::setSecondMeasurementValue, Cable::setSecondMeasurementUnit));
		register("max", measurementSetter(Cable::setThirdMeasurementValue, Cable::setThirdMeasurementUnit));
		register("average", measurementSetter(Cable::setFourthMeasurementValue, Cable::setFourthMeasurementUnit));
	}

	public static void setField(ProductEntry target, String name, String value) {
		FieldSetter setter = find(name, value);
		if (setter != null) {
			setter.setValue(target, value);
		}
	}

	public static void setField(Endpoint target, String name, String value) {
		FieldSetter setter = find(name, value);
		if (setter != null) {
			setter.setValue(target, value);
		}
	}

	public static void setField(Cable target, String name, String value) {
		FieldSetter setter = find(name, value);
		if (setter != null) {
			setter.setValue(target, value);
		}
	}

	public static void setField(HistogramSink target, String name, String value) {
		FieldSetter setter = find(name, value);
		if (setter != null) {
			setter.setValue(target, value);
		}
	}

	protected void setValue(ProductEntry entry, String value) {
	}

	protected void setValue(Endpoint endpoint, String value) {
	}

	protected void setValue(Cable cable, String value) {
	}

	protected void setValue(HistogramSink histo, String value) {
	}

	private static void register(String name, FieldSetter setter) {
		SETTERS.put(key(name), setter);
	}

	private static FieldSetter find(String name, String value) {
		// A null name or value finds no setter, so no setter ever receives a null value.
		return name == null || value == null ? null : SETTERS.get(key(name));
	}

	private static String key(String name) {
		// "serial_Number" becomes "serialnumber"; Locale.ROOT keeps the lowercasing the same under
		// any default locale.
		return name.replace("_", "").toLowerCase(Locale.ROOT);
	}

	private static Category category(String value) {
		for (Category category : Category.values()) {
			// Both sides are normalized, so "FOO_BAR", "fooBar" and "foobar" all match the same
			// constant.
			if (key(category.name()).equals(key(value))) {
				return category;
			}
		}
		return Category.EMPTY;
	}

	private static FieldSetter cableSetter(BiConsumer<Cable, String> action) {
		return new FieldSetter() {
			@Override
			protected void setValue(Cable cable, String value) {
				action.accept(cable, value);
			}
		};
	}

	/** A measurement given as a number with an optional unit; a text of only a unit updates just the unit. */
	private static FieldSetter measurementSetter(BiConsumer<Cable, String> valueSetter,
			BiConsumer<Cable, String> unitSetter) {
		return cableSetter((cable, text) -> {
			FieldValue fieldValue = FieldValue.parse(text);
			// "12.5 ms" sets value "12.5" and unit "ms". "ms" alone fails the number pattern, so
			// only the unit becomes "ms". Empty text sets nothing.
			boolean number = isNumber(fieldValue.getText());
			if (number) {
				valueSetter.accept(cable, fieldValue.getValue());
			}
			if (fieldValue.getUnit() != null) {
				unitSetter.accept(cable, fieldValue.getUnit());
			} else if (!number && !fieldValue.getText().isEmpty()) {
				unitSetter.accept(cable, fieldValue.getText());
			}
		});
	}

	private static boolean isNumber(String text) {
		try {
			// Double.parseDouble also accepts texts such as "NaN" and "Infinity", so
			// measurementSetter stores those as values, not as units.
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
