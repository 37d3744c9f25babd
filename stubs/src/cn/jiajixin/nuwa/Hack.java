// Stand-in for Nuwa's cn.jiajixin.nuwa.Hack: an empty class that patched classes refer to (the
// class literal in their constructors), so they are not pre-verified against their dex.
package cn.jiajixin.nuwa;

public class Hack {
}
