// Stands in for BeeCloud's BCResult.
package cn.beecloud.async;

public interface BCResult {
}
