import static org.junit.jupiter.api.Assertions.*;

import de.humatic.mmj.CoreMidiDevice;
import de.humatic.mmj.MidiSystem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

import org.junit.jupiter.api.Test;

/** J26: the second program prints the MIDI library's versions, then a line for each message an input receives. */
class mmjTestTest {

	@Test
	void printsTheVersionsThenALinePerMessage() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			mmjTest.main(new String[0]);
			// an input device hands a note on to the receivers of its transmitters
			Field f = CoreMidiDevice.class.getDeclaredField("device");
			f.setAccessible(true);
			for (CoreMidiDevice d : MidiSystem.getDevices()) {
				for (Transmitter t : ((MidiDevice) f.get(d)).getTransmitters()) {
					t.getReceiver().send(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), -1);
				}
			}
		} finally {
			System.setOut(out);
		}
		assertEquals(List.of(MidiSystem.getJarVersion(), MidiSystem.getLibraryVersion(), "MIDI received"), printed.toString().lines().toList());
	}
}
