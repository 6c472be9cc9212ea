/*
 * Maps each kind of card field to a display name, a factory that builds the matching FieldDef for
 * a given field name, and a flag saying whether the kind is offered in the field list. Each
 * constant overrides createFieldDef with its own constructor call.
 */
package nrs.jcards.fields;

public enum FieldType {
	BOOLEAN("Boolean") {
		@Override public FieldDef createFieldDef(String name) {
			return new BooleanFieldDef(name);
		}
	},
	CALCULATED("Calculated") {
		@Override public FieldDef createFieldDef(String name) {
			return new CalculatedFieldDef(name);
		}
	},
	CATEGORY("Category") {
		@Override public FieldDef createFieldDef(String name) {
			return new CategoryFieldDef(name);
		}
	},
	COUNTER("Counter") {
		@Override public FieldDef createFieldDef(String name) {
			return new CounterFieldDef(name);
		}
	},
	DATE("Date") {
		@Override public FieldDef createFieldDef(String name) {
			return new DateFieldDef(name);
		}
	},
	/**
	 * DOUBLE builds the same plain NumberFieldDef as NUMBER, but like INTEGER it starts hidden
	 * from the field list.
	 */
	DOUBLE("Double", false) {
		@Override public FieldDef createFieldDef(String name) {
			return new NumberFieldDef(name);
		}
	},
	IMAGE("Image") {
		@Override public FieldDef createFieldDef(String name) {
			return new ImageFieldDef(name);
		}
	},
	INTEGER("Integer", false) {
		@Override public FieldDef createFieldDef(String name) {
			NumberFieldDef nfd = new NumberFieldDef(name);
			// INTEGER differs from NUMBER only in switching the number type to integer after
			// construction.
			nfd.setNumType(NumberFieldDef.NUMBER_TYPE.INTEGER);
			return nfd;
		}
	},
	LIST("List") {
		@Override public FieldDef createFieldDef(String name) {
			return new ListFieldDef(name);
		}
	},
	MEMO("Memo") {
		@Override public FieldDef createFieldDef(String name) {
			return new MemoFieldDef(name);
		}
	},
	NUMBER("Number") {
		@Override public FieldDef createFieldDef(String name) {
			return new NumberFieldDef(name);
		}
	},
	STRING("String") {
		@Override public FieldDef createFieldDef(String name) {
			return new StringFieldDef(name);
		}
	};
	
	private String name;
	/**
	 * Starts true; only the two-argument constructor or setShowInFieldList changes it.
	 */
	private boolean showInFieldList = true;
	
	private FieldType(String name) {
		this.name = name;
	}
	
	private FieldType(String name, boolean showInFieldList) {
		this.name = name;
		this.showInFieldList = showInFieldList;
	}
	
	public abstract FieldDef createFieldDef(String name);
	
	public String getName() {
		return (name);
	}
	
	/**
	 * Enum constants are single shared instances, so this changes the flag for every user of the
	 * constant for the rest of the run.
	 */
	public void setShowInFieldList(boolean show) {
		showInFieldList = show;
	}
	
	public boolean isShowInFieldList() {
		return (showInFieldList);
	}
}
