/*
 * Helpers for the core tests: start points the KB at a folder and builds a data manager on the
 * current session. The static builders assemble generated Option, OptionGroup and BuildType
 * objects by filling their public fields. Tests call start first, then save or compare what the
 * builders make.
 */
package com.elvilix.meister.core;

import com.elvilix.core.SessionManager;
import com.elvilix.generated.BuildTask;
import com.elvilix.generated.BuildType;
import com.elvilix.generated.Option;
import com.elvilix.generated.OptionGroup;
import com.elvilix.generated.Rule;

import java.nio.file.Path;

/**
 * A KB folder of its own for each test, and a small build service to fill it with.
 */
class TestKB {

	/**
	 * Sets the JVM-wide elvilix.kb.dir property before the manager is built. The property stays
	 * set until the next call, so each test passes a folder of its own.
	 */
	static MeisterDataManager start(Path kbDir) {
		System.setProperty("elvilix.kb.dir", kbDir.toString());
		return new MeisterDataManager(SessionManager.getSession());
	}

	static Option option(String flag, int type) {
		Option o = new Option();
		o.Flag = flag;
		o.Parameter = "";
		o.Type = type;
		return o;
	}

	/**
	 * The varargs array becomes the group's Options array as it is, without a copy.
	 */
	static OptionGroup group(String name, int type, Option... options) {
		OptionGroup g = new OptionGroup();
		g.GroupName = name;
		g.Type = type;
		g.Options = options;
		return g;
	}

	/** Linux "GCC": Compile (.o from .c) and Link (.so from .o). */
	static BuildType buildType() {
		BuildType bt = new BuildType();
		bt.Name = "GCC";
		bt.Version = "6.3";
		bt.OperatingSystem = "Linux";
		bt.Description = "C library";
		bt.FinalTargetExt = ".so";
		bt.BuildTasks = new BuildTask[] { task("Compile", option("-Wall", 8)), task("Link", option("-shared", 8)) };
		bt.Rules = new Rule[] { rule("Compile", ".o", ".c", "gcc.sc"), rule("Link", ".so", ".o", "ld.sc") };
		return bt;
	}

	/**
	 * Each task gets a single group, "Build Task Options" of type 1, holding the one option it is
	 * given.
	 */
	private static BuildTask task(String name, Option option) {
		BuildTask t = new BuildTask();
		t.Name = name;
		t.OptionGroups = new OptionGroup[] { group("Build Task Options", 1, option) };
		return t;
	}

	/**
	 * Every rule gets one "Rule Options" group of type 2 holding -g with type 0x10. The method
	 * name, e.g. "gcc.sc", goes into CompilerName.
	 */
	private static Rule rule(String task, String target, String sources, String method) {
		Rule r = new Rule();
		r.ParentBuildTask = task;
		r.TargetExt = target;
		r.SourceExts = sources;
		r.CompilerName = method;
		r.OptionGroup = group("Rule Options", 2, option("-g", 0x10));
		return r;
	}
}
