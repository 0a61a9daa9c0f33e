package ch.valsatra.runtime;

/**
 * Callback told the key whose value in a StateRepository was set or removed.
 */
public interface StateRepositoryListener
 {
   public abstract void repositoryChanged(String key);

 } // interface StateRepositoryListener
