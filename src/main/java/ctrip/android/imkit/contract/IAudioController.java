/*
 * Empty interface with no methods; it serves only as a type.
 */
package ctrip.android.imkit.contract;

public interface IAudioController {
}
