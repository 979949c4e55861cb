// Replacement of the maker's framework, written from this project's callers.
package com.elvilix.generated;

/**
 * A rule of a build service: how files with the source extensions are made into the target
 * extension by a build method (CompilerName), within a parent build task.
 */
public class Rule {

	public String ParentBuildTask;
	public String TargetExt;
	public String SourceExts;
	public String NameFrom;
	public String CompilerName;
	public String Makefile;
	public String ToDir;
	public String CommonFlags;
	public String ReleaseFlags;
	public String DebugFlags;
	public OptionGroup OptionGroup;

	public Rule() {
	}

	public String getParentBuildTask() {
		return ParentBuildTask;
	}

	public void setParentBuildTask(String parentBuildTask) {
		ParentBuildTask = parentBuildTask;
	}

	public String getTargetExt() {
		return TargetExt;
	}

	public void setTargetExt(String targetExt) {
		TargetExt = targetExt;
	}

	public String getSourceExts() {
		return SourceExts;
	}

	public void setSourceExts(String sourceExts) {
		SourceExts = sourceExts;
	}

	public String getNameFrom() {
		return NameFrom;
	}

	public void setNameFrom(String nameFrom) {
		NameFrom = nameFrom;
	}

	public String getCompilerName() {
		return CompilerName;
	}

	public void setCompilerName(String compilerName) {
		CompilerName = compilerName;
	}

	public void setMakefile(String makefile) {
		Makefile = makefile;
	}

	public String getToDir() {
		return ToDir;
	}

	public void setToDir(String toDir) {
		ToDir = toDir;
	}

	public void setCommonFlags(String commonFlags) {
		CommonFlags = commonFlags;
	}

	public void setReleaseFlags(String releaseFlags) {
		ReleaseFlags = releaseFlags;
	}

	public void setDebugFlags(String debugFlags) {
		DebugFlags = debugFlags;
	}

	public OptionGroup getOptionGroup() {
		return OptionGroup;
	}

	public void setOptionGroup(OptionGroup optionGroup) {
		OptionGroup = optionGroup;
	}

	Rule copy() {
		Rule r = new Rule();
		r.ParentBuildTask = ParentBuildTask;
		r.TargetExt = TargetExt;
		r.SourceExts = SourceExts;
		r.NameFrom = NameFrom;
		r.CompilerName = CompilerName;
		r.Makefile = Makefile;
		r.ToDir = ToDir;
		r.CommonFlags = CommonFlags;
		r.ReleaseFlags = ReleaseFlags;
		r.DebugFlags = DebugFlags;
		r.OptionGroup = OptionGroup == null ? null : OptionGroup.deepCopy();
		return r;
	}
}
