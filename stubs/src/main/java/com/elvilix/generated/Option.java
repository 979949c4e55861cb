// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.generated;

/**
 * One compiler or tool option: a flag with an optional parameter. Type bits: 1 required, 2 uses a
 * value, 4 read-only, 8 release, 0x10 debug, 0x20 custom, 0x80 inherited from a rule, 0x100 used
 * by the target.
 */
public class Option {

	public String Flag;
	public String Parameter;
	public String Description;
	public int Type;
	public boolean Inherited;

	public Option() {
	}

	public String getFlag() {
		return Flag;
	}

	public void setFlag(String flag) {
		Flag = flag;
	}

	public String getParameter() {
		return Parameter;
	}

	public void setParameter(String parameter) {
		Parameter = parameter;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	Option copy() {
		Option o = new Option();
		o.Flag = Flag;
		o.Parameter = Parameter;
		o.Description = Description;
		o.Type = Type;
		o.Inherited = Inherited;
		return o;
	}

	static Option[] copy(Option[] options) {
		if (options == null)
			return null;
		Option[] copy = new Option[options.length];
		for (int i = 0; i < options.length; i++)
			copy[i] = options[i] == null ? null : options[i].copy();
		return copy;
	}
}
