// Stand-in of the host API (Forge 47): the members of a tag.
package net.minecraftforge.registries.tags;

public interface ITag<V> extends Iterable<V> {}
