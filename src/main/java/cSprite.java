/*
 * Reads a packed, little-endian sprite description from a byte array into parallel arrays of
 * modules, frame modules, frames, animation frames, animations, palettes and per-module pixel
 * data, then paints by walking animation to aframe to frame to frame module to module. A module is
 * drawn from a cached Image built per palette by BuildCacheImages, BuildCacheFrame or
 * BuildCacheAnim, or else its pixels are decoded into one shared static buffer and passed to
 * drawRGB. The current palette _crt_pal and module mapping _cur_map are shared state read at paint
 * time, so callers set them before painting. The Str_ methods use the same sprite as a bitmap
 * font, mapping character bytes through _map_char to frames or modules, and expand ^ escapes from
 * static digit and string-ID tables filled beforehand. Str_Init reads _map_char and m_fontType, so
 * both must be set before it runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class cSprite {
	/**
	 * With palette -1 no palette index matches in the embedded-image branch of Load, so that
	 * branch creates no Image.
	 */
	final void Load(byte[] data, int offset) {
		Load(data, offset, -1);
	}

	final void Load(byte[] data, int offset, int palette) {
		// The stream is little-endian. Any exception, including running past the end of data, is
		// swallowed, which leaves the sprite partly loaded.
		try {
			System.gc();
			// The first two header bytes are skipped and never read.
			offset++;
			offset++;
			// The flags word is assembled least significant byte first; bytes 01 00 00 20 give
			// 0x20000001.
			this._bs_flags = (data[offset++] & 0xff)
					| (data[offset++] & 0xff) << 8
					| (data[offset++] & 0xff) << 16
					| (data[offset++] & 0xff) << 24;
			this._nModules = ((data[offset++] & 0xff) | (data[offset++] & 0xff) << 8);

			int flags = this._bs_flags;
			int x;
			int y;
			if (this._nModules > 0) {
				// Position arrays exist only when one of the two position flags is set; otherwise
				// _modules_x and _modules_y stay null.
				if ((flags & 0x00000022) != 0) {
					_modules_x = new short[this._nModules];
					_modules_y = new short[this._nModules];
				}

				this._modules_w = new byte[this._nModules];
				this._modules_h = new byte[this._nModules];

				for (short n = 0; n < this._nModules; n += 1) {
					// One byte per module record precedes the position and is not read.
					offset++;

					// Flag 0x20 reads 16-bit module positions and 0x02 reads 8-bit ones.
					if ((flags & 0x00000020) != 0) {
						x = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;
						y = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;
						_modules_x[n] = (short) x;
						_modules_y[n] = (short) y;
					} else if ((flags & 0x00000002) != 0) {
						x = data[offset++] & 0xff;
						y = data[offset++] & 0xff;

						_modules_x[n] = (short) x;
						_modules_y[n] = (short) y;
					}

					// Widths and heights are stored as signed bytes; every reader masks them with
					// 0xff, giving 0 to 255.
					this._modules_w[n] = data[offset++];
					this._modules_h[n] = data[offset++];
				}
			}

			int w;
			int h;
			int xx;

			long nFM = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;
			int i = 0;

			// Per-frame-module palette bytes exist only under flag 0x4000, the same flag
			// PaintFrame checks before reading them.
			if ((this._bs_flags & 0x4000) != 0)
				_fmodules_pal = new byte[(int) nFM];

			if (nFM > 0) {
				// Four shorts per frame module: module index low byte, x offset, y offset, then a
				// flags byte whose top two bits extend the module index, bit 0x10 marks a nested
				// frame and the low four bits are flip bits.
				_fmodules = new short[(int) nFM << 2];

				i = 0;
				int ii = 0;

				// Flag 0x400 selects 16-bit offsets, which become signed through the short cast;
				// the other branch reads signed 8-bit offsets of -128 to 127.
				if ((this._bs_flags & 0x00000400) != 0) {
					while (i < _fmodules.length) {
						// This byte keeps its sign here, but readers mask slot 0 with 0xff.
						x = data[offset++];
						y = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;
						w = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;

						_fmodules[i++] = (short) x;
						_fmodules[i++] = (short) y;
						_fmodules[i++] = (short) w;

						if ((this._bs_flags & 0x4000) != 0)
							_fmodules_pal[ii++] = data[offset++];

						h = data[offset++];

						_fmodules[i++] = (short) h;
					}
				} else {
					while (i < _fmodules.length) {
						x = data[offset++];
						y = data[offset++];
						w = data[offset++];

						_fmodules[i++] = (short) x;
						_fmodules[i++] = (short) y;
						_fmodules[i++] = (short) w;

						if ((this._bs_flags & 0x4000) != 0)
							_fmodules_pal[ii++] = data[offset++];

						h = data[offset++];

						_fmodules[i++] = (short) h;
					}
				}
			}

			// Frame rectangles are kept raw, four bytes each; GetFrameWidth reads byte 2 of a
			// frame's group.
			long nRC = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;

			if (nRC > 0) {
				_frames_rc = new byte[(int) nRC << 2];
				System.arraycopy(data, offset, _frames_rc, 0, _frames_rc.length);
				offset += _frames_rc.length;
			}

			long nF = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;

			if (nF > 0) {
				_frames_nfm = new byte[(int) nF];
				_frames_fm_start = new short[(int) nF];
				short rcTotal = 0;

				_frames_rc_start = new short[(int) nF + 1];
				_frames_rc_start[0] = 0;

				// Each frame record is five bytes: frame-module count, one unread byte, 16-bit
				// first frame-module index, rectangle count. _frames_rc_start is a running sum, so
				// counts 2, 1, 3 give starts 0, 2, 3, 6.
				for (short nn = 0; nn < nF; ++nn) {
					_frames_nfm[nn] = data[offset++];
					++offset;
					_frames_fm_start[nn] = (short) ((data[offset++] & 0xff) | (data[offset++] & 0xff) << 8);
					rcTotal += data[offset++];
					_frames_rc_start[nn + 1] = rcTotal;
				}

			}

			long nAF = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;

			if (nAF > 0) {
				// Five bytes per aframe: frame index low byte, time, x offset, y offset, and a
				// flags byte whose top two bits extend the frame index and whose low four bits are
				// flip bits.
				_aframes = new byte[(int) nAF * 5];

				System.arraycopy(data, offset, _aframes, 0, _aframes.length);
				offset += _aframes.length;
			}

			long nA = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;

			// Each animation record is four bytes: aframe count, one unread byte, 16-bit first
			// aframe index.
			if (nA > 0) {
				_anims_naf = new byte[(int) nA];
				_anims_af_start = new short[(int) nA];

				for (short n = 0; n < nA; ++n) {
					_anims_naf[n] = data[offset++];
					offset++;
					_anims_af_start[n] = (short) ((data[offset++] & 0xff) | (data[offset++] & 0xff) << 8);
				}

			}

			// With no modules, nothing past the animation tables is read.
			if (this._nModules <= 0) {
				System.gc();
				return;
			}

			// Flag 0x20000000 means the module pixels come as one embedded image per palette, cut
			// up later by _modules_x and _modules_y.
			if ((this._bs_flags & 0x20000000) != 0) {
				int nPalettes = 0;

				short nnn;
				int size;
				int alphaOffset;

				nPalettes = 0;
				_modules_image = new Image[1][];

				for (nnn = 0; nnn < 1; ++nnn) {
					size = ((data[offset++] & 0xff) | (data[offset++] & 0xff) << 8) & 0xffff;

					// x keeps the start of the embedded image bytes while offset jumps past them
					// to the palette count.
					x = offset;
					offset += size;
					nPalettes = data[offset++] & 0xff;
					if (nPalettes > _palettes)
						_palettes = nPalettes;

					_modules_image[nnn] = new Image[nPalettes];

					int nColors = data[offset++] & 0xff;

					// A colour count byte of 0 stands for 256.
					if (nColors == 0)
						nColors = 256;

					for (short nn = 0; nn < nPalettes; ++nn) {
						// Each palette block is three bytes per colour plus four, and each alpha
						// block one byte per colour plus four; 16 colours give 52 and 20 bytes.
						byte[] palBytes = new byte[3 * nColors + 4];

						System.arraycopy(data, offset, palBytes, 0, palBytes.length);
						offset += palBytes.length;

						byte[] alphaBytes = new byte[nColors + 4];

						System.arraycopy(data, offset, alphaBytes, 0, alphaBytes.length);
						offset += alphaBytes.length;

						// The palette and alpha blocks are written back into data itself, inside the
						// embedded image bytes at fixed offsets from its start x, so the caller's
						// array is changed before createImage reads it.
						System.arraycopy(palBytes, 0, data, x + 41, palBytes.length);

						// The alpha block lands 8 bytes after the end of the palette block; with
						// 16 colours that is x + 41 + 52 + 8 = x + 101.
						alphaOffset = 41 + palBytes.length;
						alphaOffset += 8 + x;
						System.arraycopy(alphaBytes, 0, data, alphaOffset,
								alphaBytes.length);

						// Only the requested palette index becomes an Image; the other slots stay
						// null.
						if (palette == nn) {
							_modules_image[nnn][nn] = Image
									.createImage(data, x, size);

						}

					}

				}
				return;

			} else {
				// -1 keeps PaintModule from applying any mapping until SetCurrentMMapping picks
				// one.
				_cur_map = -1;

				// The first test always holds in this branch, so palettes and pixel data are read
				// only when flag 0x01000000 is set.
				if (((this._bs_flags & 0x20000000) == 0)
						&& ((this._bs_flags & 0x01000000) == 0))
					return;

				int nColors;
				// The palette format picks one of four conversions to 0xAARRGGBB ints; any other
				// format leaves the entries at zero.
				short palFormat = (short) ((data[offset++] & 0xff) | (data[offset++] & 0xff) << 8);

				// All palettes share the single colour count read next.
				_palettes = data[offset++] & 0xff;

				nColors = data[offset++] & 0xff;

				if (nColors == 0) {
					nColors = 256;
				}

				_pal = new int[_palettes][];

				for (int nn = 0; nn < _palettes; ++nn) {
					_pal[nn] = new int[nColors];

					// The cast is needed because palFormat is a signed short; compared with the
					// int 0x8088 it would never match.
					if (palFormat == (short) 0x8088) {
						for (int n = 0; n < nColors; ++n) {
							x = data[offset++] & 0xff;
							y = data[offset++] & 0xff;
							w = data[offset++] & 0xff;
							h = data[offset++] & 0xff;

							// The four bytes form a little-endian ARGB value, so bytes 10 20 30 FF
							// give 0xFF302010; any entry not fully opaque sets _alpha, which
							// drawRGB later receives.
							int b = x + (y << 8);
							b += w << 16;
							b += h << 24;

							if ((b & 0xff000000) != 0xff000000) {
								_alpha = true;
							}

							_pal[nn][n] = b;
						}

					} else if (palFormat == 0x4444) {
						for (int n = 0; n < nColors; ++n) {
							x = data[offset++] & 0xff;
							y = data[offset++] & 0xff;
							// The top nibble of the 16-bit entry is alpha; anything below 0xF000
							// marks the sprite as translucent.
							w = (x + (y << 8)) & 0xf000;

							if (w != 0xf000) {
								_alpha = true;
							}

							// Each 4-bit channel is copied into both nibbles of its byte, so
							// 0xF84C becomes 0xFF8844CC.
							_pal[nn][n] = (w << 16) | (w << 12) | // Alpha x 2
									((x + (y << 8)) & 0xf00) << 12 // RED x
																	// 2
									| ((x + (y << 8)) & 0xf00) << 8
									| ((x + (y << 8)) & 0x00f0) << 8 // GREEN
																		// x 2
									| ((x + (y << 8)) & 0x00f0) << 4
									| ((x + (y << 8)) & 0x000f) << 4 // BLUE
																		// x 2
									| ((x + (y << 8)) & 0x000f);
						}

					} else if (palFormat == 0x5515) {
						int a;
						int c;

						for (int n = 0; n < nColors; ++n) {
							x = data[offset++] & 0xff;
							y = data[offset++] & 0xff;
							c = x + (y << 8);

							// Only the top bit carries alpha: clear means fully transparent, set
							// means opaque.
							if ((c & 0x8000) != 0x8000) {
								a = 0;
								_alpha = true;
							} else
								a = 0xff000000;

							// Each 5-bit channel moves to the top of its byte and the low three
							// bits stay zero, so 0xFFFF becomes 0xFFF8F8F8.
							_pal[nn][n] = a | ((c & 0x7c00) << 9) // RED x
																	// 8
									| ((c & 0x3e0) << 6) // GREEN x 8
									| ((c & 0x1f) << 3); // BLUE x 8
						}

					} else if (palFormat == 0x6505) {
						int a;
						int c;

						for (int n = 0; n < nColors; ++n) {
							x = data[offset++] & 0xff;
							y = data[offset++] & 0xff;
							c = x + (y << 8);

							// The single value 0xF81F is the transparent key; every other colour
							// is opaque.
							if (c == 0xf81f) {
								a = 0;
								_alpha = true;
							} else
								a = 0xff000000;

							// 5-6-5 channels move to the top of their bytes, so 0xFFFF becomes
							// 0xFFF8FCF8.
							_pal[nn][n] = a | ((c & 0xf800) << 8) // RED x
																	// 8
									| ((c & 0x07e0) << 5) // GREEN x 8
									| ((c & 0x1f) << 3); // BLUE x 8
						}

					}
				}
				// The pixel data format is read once all palettes are read, and decodeImage
				// switches on it.
				_data_format = (short) ((data[offset++] & 0xff) | (data[offset++] & 0xff) << 8);

				// The colour bits are the bits needed for nColors - 1 and the mask is 2^bits - 1;
				// for 16 colours the loop runs 4 times, giving mask 15 and bits 4.
				if (_data_format == 0x64F0) {
					int nn = nColors - 1;

					this._i64rle_color_mask = 1;
					this._i64rle_color_bits = 0;

					while (nn != 0) {
						nn >>= 1;
						this._i64rle_color_mask <<= 1;
						this._i64rle_color_bits++;
					}

					this._i64rle_color_mask--;
				}

				if (this._nModules > 0) {
					this._modules_data_off = new int[this._nModules];

					int d = 0;

					// The first pass uses its own cursor xx only to size the buffer and record
					// offsets. The second pass advances offset over the same length-prefixed blocks
					// while copying.
					xx = offset;

					for (int n = 0; n < this._nModules; ++n) {

						// Each module's pixel block begins with a 16-bit byte length.
						int l = (data[xx++] & 0xff) | (data[xx++] & 0xff) << 8;

						// Offsets are cumulative: lengths 10, 6 and 20 give offsets 0, 10, 16 and
						// a 36-byte buffer.
						this._modules_data_off[n] = d;

						xx += l;

						d += l;

					}
					this._modules_data = new byte[d];
					for (int n = 0; n < this._nModules; ++n) {
						d = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;
						System.arraycopy(data, offset, this._modules_data,
								this._modules_data_off[n], d);
						offset += d;
					}
				}
				// Flag 0x40000000 adds module mappings that PaintModule applies when _cur_map is 0
				// or more.
				if ((this._bs_flags & 0x40000000) != 0) {
					int nMMappings = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;

					this._map = new int[nMMappings][];

					for (int mapping = 0; mapping < nMMappings; ++mapping) {
						// Each mapping starts as the identity, and the pairs read next overwrite
						// single entries.
						this._map[mapping] = new int[this._nModules];

						for (int mod = 0; mod < this._map[mapping].length; ++mod)
							this._map[mapping][mod] = mod;

						// The stored count is in bytes, four per pair of 16-bit values, so 12
						// gives 3 pairs.
						int c = ((data[offset++] & 0xff) | (data[offset++] & 0xff) << 8) / 4;
						for (int nc = 0; nc < c; ++nc) {
							int origin = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;
							int dest = (data[offset++] & 0xff) | (data[offset++] & 0xff) << 8;

							this._map[mapping][origin] = dest;
						}
					}
				}
			}
			System.gc();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * After this decodeImage returns null, so only modules that already have cached Images can
	 * still be drawn.
	 */
	final void ClearCompressedImageData() {
		_modules_data = null;
		_modules_data_off = null;

		System.gc();
	}

	/**
	 * Decodes modules nShapeFrom to nShapeTo with palette nPal into Images; nShapeTo of -1 means
	 * the last module. decodeImage reads _crt_pal, so it is switched to nPal and restored
	 * afterwards.
	 */
	final void BuildCacheImages(int nPal, int nShapeFrom, int nShapeTo, int b) {
		if ((_bs_flags & 0x20000000) != 0)
			return;

		if (_nModules == 0)
			return;

		if (nShapeTo == -1)
			nShapeTo = _nModules - 1;

		// The outer array is sized by _palettes, so nPal must be below that count.
		if (_modules_image == null)
			_modules_image = new Image[_palettes][];

		if (_modules_image[nPal] == null)
			_modules_image[nPal] = new Image[_nModules];

		int nPrevPal = _crt_pal;

		_crt_pal = nPal;

		for (int M = nShapeFrom; M <= nShapeTo; M++) {
			int w = GetModuleWidth(M);

			if (w <= 0)
				continue;

			int h = GetModuleHeight(M);

			if (h <= 0)
				continue;

			// Flags 0 keep cached images unflipped; PaintModule flips them through drawRegion
			// transforms.
			int[] Data = decodeImage(M, 0);

			if (Data == null)
				continue;

			int nn = 0;
			boolean bAlpha = false;

			// The image is created with alpha processing only if some pixel is not fully opaque.
			for (nn = 0; nn < (w * h); ++nn) {
				if ((Data[nn] & 0xff000000) != 0xff000000) {
					bAlpha = true;
					break;
				}
			}

			_modules_image[nPal][M] = Image.createRGBImage(Data, w, h, bAlpha);
		}

		_crt_pal = nPrevPal;
	}

	/**
	 * Drops every cached Image; a later BuildCacheImages call allocates the arrays again.
	 */
	public final void FreeCacheImages() {
		int M;
		if (_modules_image != null) {
			for (M = 0; M < _modules_image.length; ++M) {
				if (_modules_image[M] != null) {
					int i = 0;
					for (i = 0; i < _modules_image[M].length; ++i)
						_modules_image[M][i] = null;

					_modules_image[M] = null;
				}
			}
			_modules_image = null;
		}
	}

	/**
	 * A negative value turns mapping off in PaintModule.
	 */
	final void SetCurrentMMapping(int m) {
		_cur_map = m;
	}

	final int GetCurrentMMapping() {
		return _cur_map;
	}

	final int GetAFrameTime(int anim, int aframe) {

		// Byte 1 of the aframe's five-byte record is its time, read unsigned.
		return (_aframes[((_anims_af_start[anim] + aframe) * 5) + 1] & 0xff);

	}

	/**
	 * Sums the times of every aframe of the animation; times 3, 3 and 6 give 12. GetAnimTotalTime
	 * computes the same sum.
	 */
	final int GetAnimTime(int anim) {
		int i = 0;
		int tt = 0;

		int nAF = GetAFrames(anim);

		for (i = 0; i < nAF; ++i) {
			tt += GetAFrameTime(anim, i);
		}

		return tt;
	}

	final int GetAFrames(int anim) {

		return _anims_naf[anim] & 0xff;
	}

	final int GetAnimTotalTime(int anim) {

		int nAF = GetAFrames(anim);
		int time = 0;

		for (int i = 0; i < nAF; ++i) {
			// animation frame info array, each row with 5 columns
			time += GetAFrameTime(anim, i);
		}

		return time;
	}

	private int GetModuleWidth(int m) {
		return _modules_w[m] & 0xff;

	}

	private int GetModuleHeight(int m) {
		return _modules_h[m] & 0xff;
	}

	private int GetFrameWidth(int f) {
		// Byte 2 of the frame's four-byte rectangle is its width, read unsigned.
		int p = f << 2;
		return _frames_rc[p + 2] & 0xff;
	}

	/**
	 * The x, y, off_x and off_y arguments are replaced: the aframe's offsets become the offsets
	 * passed to GetFrameRect with origin 0, 0.
	 */
	final void GetAFrameRect(int[] ret, int anim, int aframe, int x, int y,
			int flags, int off_x, int off_y) {

		int c = (_anims_af_start[anim] + aframe) * 5;
		// The frame index takes the top two bits of the flags byte as bits 8 and 9; byte 0 of 5
		// with flags 0x40 gives 5 | 0x100 = 261.
		int f = (_aframes[c + 0] & 0xff)
				| ((_aframes[c + 4] & 0xc0) << 2);

		if ((flags & 1) != 0)
			x = 0 + _aframes[c + 2];
		else
			x = 0 - _aframes[c + 2];

		if ((flags & 2) != 0)
			y = 0 + _aframes[c + 3];
		else
			y = 0 - _aframes[c + 3];

		// XOR-ing the aframe's flip bits into the caller's lets two flips on one axis cancel.
		GetFrameRect(ret, f, 0, 0,
				flags ^ (_aframes[c + 4] & 0xf), x, y);

	}

	/**
	 * Computes the frame's bounding box in 8.8 fixed point as left, top, right, bottom, taking the
	 * union over its frame modules and recursing into nested frames.
	 */
	final void GetFrameRect(int[] ret, int f, int x, int y, int flags,
			int off_x, int off_y) {
		// Left and top start high and right and bottom start low so that the first frame module
		// sets all four.
		int l = 65280; // 0xff00
		int t = 65280; // 0xff00
		int r = 0;
		int b = 0;

		int rr = -65280; // -0xff00
		int bb = -65280; // -0xff00

		int i = 0;
		int m = 0;

		int nFM = _frames_nfm[f] & 0xff;

		for (i = 0; i < nFM; ++i) {

			int c = (_frames_fm_start[f] + i) << 2;

			int ii = (_fmodules[c + 3] & 0xff);
			m = (_fmodules[c + 0] & 0xff)
					| ((ii & 0xc0) << 2);

			// Offsets are scaled by 256 to match the 8.8 box.
			int xm = _fmodules[c + 1] << 8;
			int ym = _fmodules[c + 2] << 8;

			if ((ii & 0x10) != 0) {
				// A nested frame's box is computed from the origin and then moved by this frame
				// module's offset.
				GetFrameRect(ret, m, 0, 0, flags ^ (ii & 0x0f), off_x, off_y);
				ret[0] = x + xm + ret[0];
				ret[1] = y + ym + ret[1];
				ret[2] = x + xm + ret[2];
				ret[3] = y + ym + ret[3];
			} else {
				int my = y + ym;
				int mx = x + xm;
				ret[0] = mx;
				ret[1] = my;
				ret[2] = mx + ((_modules_w[m] & 0xff) << 8);
				ret[3] = my + ((_modules_h[m] & 0xff) << 8);
			}

			if (ret[0] < l)
				l = ret[0];

			if (ret[1] < t)
				t = ret[1];

			if (ret[2] > rr)
				rr = ret[2];

			if (ret[3] > bb)
				bb = ret[3];
		}

		// r and b become the box width and height.
		r = rr - l;
		b = bb - t;

		off_x <<= 8;
		off_y <<= 8;

		// With the X flip the box is mirrored: l = 2 and r = 10 in pixels give off_x = 12 * 256,
		// so the box runs from -12 to -2 instead of 2 to 12.
		if ((flags & 1) != 0)
			off_x += +l + r;
		else
			off_x -= l;

		if ((flags & 2) != 0)
			off_y += +t + b;
		else
			off_y -= t;

		ret[0] = x - off_x;
		ret[1] = y - off_y;
		ret[2] = ret[0] + r;
		ret[3] = ret[1] + b;
	}

	/**
	 * Unless DONT_OFFSET is set, the aframe's offsets, with their sign chosen by the flip bits,
	 * replace off_x and off_y and are subtracted from the position; an x offset of 4 draws the
	 * frame at x + 4, or at x - 4 with flag 1.
	 */
	final void PaintAFrame(Graphics g, int anim, int aframe, int x, int y,
			int flags, int off_x, int off_y) {

		int c = (_anims_af_start[anim] + aframe) * 5;
		int f = (_aframes[c + 0] & 0xff)
				| ((_aframes[c + 4] & 0xc0) << 2);

		if ((flags & DONT_OFFSET) == 0) {
			if ((flags & 1) != 0)
				off_x = 0 + _aframes[c + 2];
			else
				off_x = 0 - _aframes[c + 2];

			if ((flags & 2) != 0)
				off_y = 0 + _aframes[c + 3];
			else
				off_y = 0 - _aframes[c + 3];
		}

		PaintFrame(g, f, x - off_x, y - off_y,
				flags ^ (_aframes[c + 4] & 0xf), off_x, off_y);

	}

	/**
	 * Set while a nested frame is painted, so the per-frame-module palette chosen at the outer
	 * level is not replaced by the nested frame's palette bytes.
	 */
	private boolean _drawingHyperFrame = false;;

	/**
	 * Frame modules are painted in stored order, so later ones overlap earlier ones.
	 */
	final void PaintFrame(Graphics g, int f, int x, int y, int flags,
			int off_x, int off_y) {
		int i = 0;
		int nFM = _frames_nfm[f] & 0xff;

		for (i = 0; i < nFM; ++i) {
			PaintFrame(g, f, i, x, y, flags, off_x, off_y);
		}
	}

	// paints the i-th frame module of frame f
	private void PaintFrame(Graphics g, int f, int i, int x, int y, int flags,
			int off_x, int off_y) {

		int c = (_frames_fm_start[f] + i) << 2;

		// The palette is switched here and not restored, so the change persists after the call.
		if (((_bs_flags & 0x00004000) != 0) && (!_drawingHyperFrame))
			_crt_pal = _fmodules_pal[(_frames_fm_start[f] + i)];

		int ii = _fmodules[c + 3] & 0xff;
		int m = _fmodules[c + 0] & 0xff
				| ((ii & 0xc0) << 2);
		int cc = c;

		int xm;
		int ym;

		// With DONT_OFFSET the offsets are taken from the i-th frame module of frame 0 instead of
		// frame f.
		if ((flags & DONT_OFFSET) != 0)
			cc = (_frames_fm_start[0] + i) << 2;

		if ((flags & 1) != 0)
			xm = x - _fmodules[cc + 1];
		else
			xm = x + _fmodules[cc + 1];

		if ((flags & 2) != 0)
			ym = y - _fmodules[cc + 2];
		else
			ym = y + _fmodules[cc + 2];

		// Bit 0x10 makes the module index a frame index, painted recursively with combined flips.
		if ((ii & 0x10) != 0) {
			if (!_drawingHyperFrame) {
				_drawingHyperFrame = true;
				PaintFrame(g, m, xm, ym, flags ^ (ii & 0x0f),off_x, off_y);
				_drawingHyperFrame = false;
			} else
				PaintFrame(g, m, xm, ym, flags ^ (ii & 0x0f),off_x, off_y);
		} else {

			// A flipped module is anchored at its far edge: at x 50 with offset 10 and width 8,
			// the X flip gives 50 - 10 - 8 = 32, covering 32 to 40, the mirror of 60 to 68.
			if ((flags & 1) != 0)
				xm -= (_modules_w[m] & 0xff);

			if ((flags & 2) != 0)
				ym -= (_modules_h[m] & 0xff);

			PaintModule(g, m, xm, ym, flags ^ (ii & 0x0f));

		}
	}

	/**
	 * One byte per character code giving a frame or frame-module index; 0xFF marks an unmapped
	 * character.
	 */
	byte[] _map_char;

	final void PaintModule(Graphics g, int m, int x, int y, int flags) {
		// A mapping redirects the module index before size and image lookup.
		if (((_bs_flags & 0x40000000) != 0) && (_cur_map >= 0))
			m = _map[_cur_map][m];

		int w = _modules_w[m] & 0xff;

		if (w <= 0)
			return;

		int h = GetModuleHeight(m);

		if (h <= 0)
			return;

		Image image = null;
		// In the embedded-image path one Image per palette holds all modules; otherwise each
		// module has its own cached Image per palette.
		if ((_bs_flags & 0x20000000) != 0)
			image = _modules_image[0][_crt_pal];
		else if ((_modules_image != null) && (_modules_image[_crt_pal] != null))
			image = _modules_image[_crt_pal][m];

		if (image == null) {
			final int cxl = g.getClipX();
			final int cyl = g.getClipY();

			final int cxr = cxl + g.getClipWidth();
			final int cyb = cyl + g.getClipHeight();

			// A module wholly outside the clip is skipped before any decoding.
			if ((x + w < cxl) || (y + h < cyl) || (x >= cxr) || (y >= cyb))
				return;

			if (m_bUseLazyCaching == false) {
				// drawRGB cannot transform, so decodeImage applies the flips to the pixels.
				int[] Data = decodeImage(m, flags);

				if (Data == null)
					return;

				int xS = 0;
				int w3 = w;
				int h3 = h;

				if ((w3 + x) <= 0 || (h3 + y) <= 0) {
					return;
				}
				if ((x > cxr) || (y > cyb)) {
					return;
				}

				// Above the top edge, -y whole rows are skipped: y = -3 with w = 10 and h = 8
				// gives xS = 30 and h3 = 5.
				if (y < 0) {
					xS = 0 - y * w;
					h3 += y;
					y = 0;
				}

				// Left of the edge, -x pixels of each row are skipped; the scan length stays w, so
				// the row stride is unchanged.
				if (x < 0) {
					xS -= x;
					w3 += x;
					x = 0;
				}

				if (y + h3 > cyb) {
					h3 = cyb - y;
				}

				if (x + w3 > cxr) {
					w3 = cxr - x;
				}

				// _alpha reflects whether any palette entry was translucent when loaded, not this
				// module's own pixels.
				g.drawRGB(Data, xS, w, x, y, w3, h3, _alpha);
				return;
			} else {
				// With lazy caching the module is cached for the current palette on first use and
				// then drawn from the cache.
				BuildCacheImages(_crt_pal, m, m, -1);
				image = _modules_image[_crt_pal][m];
			}
		}

		short xS = 0;
		short yS = 0;
		// In the embedded path the source rectangle starts at the module's stored position; cached
		// per-module images start at 0, 0.
		if ((_bs_flags & 0x20000000) != 0) {
			xS = _modules_x[m];
			yS = _modules_y[m];
		} else {
			w = GetModuleWidth(m);
			h = GetModuleHeight(m);
		}

		// Flip bits map onto the standard Sprite transforms: X flip uses TRANS_MIRROR (2), Y flip
		// TRANS_MIRROR_ROT180 (1), both TRANS_ROT180 (3); anchor 0 means top left.
		if ((flags & 1) != 0) {
			if ((flags & 2) != 0)
				g.drawRegion(image, xS, yS, w, h, 3, x, y, 0);
			else
				g.drawRegion(image, xS, yS, w, h, 2, x, y, 0);
		} else {
			if ((flags & 2) != 0)
				g.drawRegion(image, xS, yS, w, h, 1, x, y, 0);
			else
				g.drawRegion(image, xS, yS, w, h, 0, x, y, 0);
		}
	}

	/**
	 * Decodes module m with the current palette into the static s_decodeBuffer and returns that
	 * buffer, so the result is valid only until the next decode and w * h must fit in it. Pixels
	 * are row-major.
	 */
	private int[] decodeImage(int m, int flags) {
		if ((_modules_data == null) || (_modules_data_off == null))
			return null;

		int x = 0;
		int y = 0;
		int w = GetModuleWidth(m);
		int h = GetModuleHeight(m);

		int[] t = s_decodeBuffer;
		int[] pal = null;

		pal = _pal[ _crt_pal];

		if (pal == null)
			return null;

		int l = _modules_data_off[m];
		int p = 0;
		int i = 0;
		int ii = 0;
		int WH = w * h;

		// Each byte holds a colour index in its low bits and a count in its high bits, and writes
		// count + 1 pixels; with 16 colours, 0x35 writes colour 5 four times.
		if (_data_format == 0x64F0) {
			i = 0;

			while (i < WH) {
				x = _modules_data[l++] & 0xff;
				y = pal[(x & this._i64rle_color_mask)];

				ii = x >> this._i64rle_color_bits;

				while (ii-- >= 0) {
					t[p++] = y;
					++i;
				}
			}

		} // RUN LENGTH ENCODING, runs use 256 colors, single pixels 128 colors
		else if (_data_format == 0x27F1) {
			i = 0;
			while (i < WH) {
				ii = _modules_data[l++] & 0xff;

				// A byte above 0x7f starts a run of byte - 0x80 copies of the colour in the next
				// byte, so 0x85 0x02 writes colour 2 five times; a smaller byte is itself one
				// colour index.
				if (ii > 0x7f) {
					y = pal[_modules_data[l++] & 0xff];
					ii -= 0x80;
					i += ii;

					while (ii-- > 0)
						t[p++] = y;

				} else {
					t[p++] = pal[ii];
					++i;
				}
			}

		} // RUN LENGH ENCODING 256 colors
		else if (_data_format == 0x56F2) {
			i = 0;
			while (i < WH) {
				ii = _modules_data[l++] & 0xff;

				// A byte above 0x7f is followed by byte - 0x80 literal indexes; a smaller byte is
				// a run count for the next colour, so 0x03 0x07 writes colour 7 three times.
				if (ii > 0x7f) {
					ii -= 0x80;
					i += ii;
					while (ii-- > 0)
						t[p++] = pal[_modules_data[l++] & 0xff];
				} else {
					y = pal[_modules_data[l++] & 0xff];
					i += ii;
					while (ii-- > 0)
						t[p++] = y;
				}
			}

		} // NO COMPRESSION 16 colors (4 bits per pixel)
		else if (_data_format == 0x1600) {
			while (p < WH) {
				// The high nibble is the left pixel of each pair.
				t[p++] = pal[(_modules_data[l] >> 4) & 0xf];
				t[p++] = pal[ _modules_data[l] & 0xf];

				++l;
			}

		} // NO COMPRESSION 4 colors (2 bits per pixel)
		else if (_data_format == 0x0400) {
			while (p < WH) {
				// The top two bits hold the leftmost of the four pixels.
				t[p++] = pal[(_modules_data[l] >> 6) & 0x3];
				t[p++] = pal[( _modules_data[l] >> 4) & 0x3];
				t[p++] = pal[( _modules_data[l] >> 2) & 0x3];
				t[p++] = pal[ _modules_data[l] & 0x3];

				++l;
			}

		} // NO COMPRESSION 2 colors (1 bit per pixel)
		else if (_data_format == 0x0200) {
			while (p < WH) {
				// The top bit holds the leftmost of the eight pixels.
				t[p++] = pal[(_modules_data[l] >> 7) & 0x1];
				t[p++] = pal[( _modules_data[l] >> 6) & 0x1];
				t[p++] = pal[( _modules_data[l] >> 5) & 0x1];
				t[p++] = pal[( _modules_data[l] >> 4) & 0x1];
				t[p++] = pal[( _modules_data[l] >> 3) & 0x1];
				t[p++] = pal[( _modules_data[l] >> 2) & 0x1];
				t[p++] = pal[( _modules_data[l] >> 1) & 0x1];
				t[p++] = pal[ _modules_data[l] & 0x1];

				++l;
			}

		} // NO COMPRESSION 256 colors
		else if (_data_format == 0x5602) {
			while (p < WH) {
				t[p++] = pal[_modules_data[l++] & 0xff];
			}
		}

		// The horizontal flip swaps columns k and r in every row, moving both inward until they
		// meet.
		if ((flags & 1) != 0) {
			int r = w - 1;
			for (int k = 0; k < r; ++k, --r)
				for (int j = 0; j < WH; j += w) {
					ii = t[j + k];
					t[j + k] = t[j + r];
					t[j + r] = ii;
				}
		}

		// The vertical flip swaps the top and bottom rows, moving inward.
		if ((flags & 2) != 0) {
			h--;
			for (p = 0, ii = h * w; p < ii; p += w, ii -= w)

				for (int j = 0; j < w; ++j) {
					y = t[p + j];
					t[p + j] = t[ii + j];
					t[ii + j] = y;
				}
		}

		return t;
	}

	final void SetCurrentPalette(int p) {
		_crt_pal = p;
	}

	final int GetCurrentPalette() {
		return _crt_pal;
	}

	/**
	 * Caches, for palette nPal, each module used by frame f, recursing into nested frames and
	 * skipping modules already cached.
	 */
	final void BuildCacheFrame(int nPal, int f) {
		if ((_bs_flags & 0x20000000) != 0)
			return;

		int i = 0;
		int nFM = _frames_nfm[f] & 0xff;

		for (i = 0; i < nFM; ++i) {

			int c = (_frames_fm_start[f] + i) << 2;

			int m = (_fmodules[c + 0] & 0xff) | ((_fmodules[c + 3] & 0xc0) << 2);

			int ii = (_fmodules[c + 3] & 0xff);

			if ((ii & 0x10) != 0)
				BuildCacheFrame(nPal, m);
			else if (_modules_image == null || _modules_image[nPal] == null
					|| _modules_image[nPal][m] == null)
				BuildCacheImages(nPal, m, m, -1);
		}
	}

	// The palette comes first, as in BuildCacheFrame.
	final void BuildCacheAnim(int nPal, int anim) {

		if ((_bs_flags & 0x20000000) != 0)
			return;

		int i = 0;

		int nAF = GetAFrames(anim);

		int f = 0;
		int c = 0;

		// Each aframe's frame is cached in turn, with the frame index extended by the top bits of
		// its flags byte.
		for (i = 0; i < nAF; ++i) {
			c = (_anims_af_start[anim] + i) * 5;
			f = (_aframes[c + 0] & 0xff)
					| ((_aframes[c + 4] & 0xc0) << 2);

			BuildCacheFrame(nPal, f);
		}
	}

	/**
	 * Line break positions shared by Str_DrawText and Str_WrapText: entry j is the index just
	 * before line j starts, with -1 for the first line.
	 */
	static short[] s_linesBuffer = new short[640];

	private int m_nStrCharSpacing;
	private int m_nStrLineSpacing;
	private int m_nStrSpaceSize;

	int _bs_flags;

	/**
	 * Shared by every sprite; decodeImage returns this same array each time.
	 */
	static private int s_decodeBuffer[] = new int[20480];
	private int _nModules;
	private short[] _modules_x;
	private short[] _modules_y;
	private byte[] _modules_w;
	private byte[] _modules_h;

	byte[] _frames_nfm;
	private short[] _frames_fm_start;
	private short[] _frames_rc_start;
	private byte[] _frames_rc;
	private short[] _fmodules;
	private byte[] _fmodules_pal;

	private byte[] _aframes;
	byte[] _anims_naf;
	private short[] _anims_af_start;

	private int[][] _map;
	private int _cur_map;

	int[][] _pal;
	int _palettes;
	private int _crt_pal;
	boolean _alpha;
	private short _data_format;

	private int _i64rle_color_mask;
	private int _i64rle_color_bits;

	private byte[] _modules_data;
	private int[] _modules_data_off;

	/**
	 * Indexed by palette then module, or in the embedded-image path [0][palette].
	 */
	Image _modules_image[][];

	final static public int DONT_OFFSET = 0x20;

	private static byte k_nInvalidCharacterMapping = (byte) 0xFF;

	/**
	 * When set, PaintModule caches uncached modules on first draw instead of decoding them for
	 * drawRGB each time.
	 */
	protected boolean m_bUseLazyCaching;

	//
	// string management
	//

	final static public int BOTTOM = 0x20; // Y coordinate is below text, if not
											// specified, is at top of text
	final static public int VCENTER = 0x02; // Y coordinate is at middle of text
	final static public int TOP = 0x10; // Y coordinate is at top of text
	final static public int LEFT = 0x04; // X coordinate is at left of text
	final static public int RIGHT = 0x08; // X coordinate is at right of text
	final static public int HCENTER = 0x01; // X coordinate is at center of text
	/**
	 * In Str_DrawText this bit selects word wrapping to the given width instead of splitting only
	 * at newlines.
	 */
	final static public int VCENTER_OF_LINE = 0x1000000;

	final static public int FT_TYPE_COMPLETE = 1;

	final int Str_GetLineSpacing() {
		return m_nStrLineSpacing;
	}

	final void Str_SetCharSpacing(int nCharSpacing) {
		m_nStrCharSpacing = nCharSpacing;
	}

	final void Str_SetLineSpacing(int nLineSpacing) {
		m_nStrLineSpacing = nLineSpacing;
	}

	/**
	 * Sets spacing defaults, allocates the escape tables (10 digit bytes, 6 digit values, 4 string
	 * IDs) and finds the space width. Complete fonts without stored rectangles get each frame's
	 * box computed and stored.
	 */
	final void Str_Init() {
		m_nStrCharSpacing = -2;
		m_nStrLineSpacing = Str_GetFontHeight();
		s_DigitString = new byte[10];
		s_DigitValues = new int[6];
		s_StringIDs = new int[4];
		if (m_fontType == FT_TYPE_COMPLETE) {
			if (_frames_rc == null) {
				_frames_rc = new byte[_frames_nfm.length << 2];
				int pf = 0;
				int[] rect = new int[4];
				for (int f = 0; f < _frames_nfm.length; f++) {
					GetFrameRect(rect, f, 0, 0, 0, 0, 0);
					for (int r = 0; r < 4; r++) {
						// Shifting right by 8 turns the 8.8 box into whole pixels, keeping only
						// the low byte.
						_frames_rc[pf++] = (byte) (rect[r] >> 8);
					}
				}
			}
		}
		if (m_fontType == FT_TYPE_COMPLETE) {
			m_nStrSpaceSize = GetFrameWidth(Str_GetCharFrame(0x20));
		} else {
			m_nStrSpaceSize = GetModuleWidth(Str_GetCharModule(0x20));
		}
		Str_InitHighlight();
		s_dialogString = false;
	}

	/**
	 * When the last byte is 0, the length runs to the first 0; otherwise it is the whole array.
	 * {65, 0, 66, 0} gives 1.
	 */
	static int Str_GetStringLen(byte[] sString) {
		if (sString.length == 0) {
			return 0;
		}
		int i = sString.length;
		if (sString[i - 1] == 0) {
			for (i = 0; i < sString.length; i++) {
				if (sString[i] == 0) {
					break;
				}
			}
		}
		return i;
	}

	/**
	 * Negative bytes are masked to 0 to 255, and characters that are out of range or unmapped fall
	 * back to the space. The mapped frame module, or the first frame module of its frame when it
	 * is nested, yields the module index.
	 */
	private int Str_GetCharModule(int nChar) {
		if (nChar < 0) {
			nChar &= 0xFF;
		}
		if ((nChar < 0) || (nChar >= _map_char.length)) {
			nChar = 0x20;
		}
		if (_map_char[nChar] == k_nInvalidCharacterMapping) {
			nChar = 0x20;
		}
		int mod = _map_char[nChar];
		mod &= 0xFF;
		if ((_fmodules[(mod << 2) + 3] & 16) != 0) {
			mod = _frames_fm_start[_fmodules[(mod << 2)] & 0xFF];
		}
		mod = _fmodules[(mod << 2)];
		mod &= 0xFF;
		return mod;
	}

	private int Str_GetCharFrame(int nChar) {
		int iFrame;
		if (nChar < 0) {
			nChar &= 0xFF;
		}
		if ((nChar < 0) || (nChar >= _map_char.length)) {
			nChar = 0x20;
		}
		if (_map_char[nChar] == k_nInvalidCharacterMapping) {
			nChar = 0x20;
		}
		iFrame = _map_char[nChar] & 0xFF;
		return iFrame;
	}

	private int Str_GetCharacterWidth(int nChar) {
		int iEnt;
		int iCharWidth;
		// The space has a fixed width, and the newline, ~, # and ^ take no width because the
		// drawing code treats them as controls.
		if (nChar == 0x20)// ' '
		{
			iCharWidth = m_nStrSpaceSize;
		} else if ((nChar == 0xA) || (nChar == 0x7E) || (nChar == 0x23)) // '\n'
																			// or
																			// '~'
																			// or
																			// '#'
		{
			iCharWidth = 0;
		} else if (nChar == 0x5E)// '^'
		{
			iCharWidth = 0;
		} else {
			if (m_fontType == FT_TYPE_COMPLETE) {
				iEnt = Str_GetCharFrame(nChar);
				if (iEnt == k_nInvalidCharacterMapping) {
					iCharWidth = 0;
				} else {
					iCharWidth = GetFrameWidth(iEnt);
				}
			} else {
				iEnt = Str_GetCharModule(nChar);
				if (iEnt == k_nInvalidCharacterMapping) {
					iCharWidth = 0;
				} else {
					iCharWidth = GetModuleWidth(iEnt);
				}
			}
		}
		return iCharWidth;
	}

	/**
	 * The font height is the height of module 0.
	 */
	final int Str_GetFontHeight() {
		int height = 0;
		height += GetModuleHeight(height);
		return height;
	}

	/**
	 * Sums glyph widths plus character spacing and adds the width of each expanded ^ escape; a
	 * trailing space is ignored. Escape cursors and the palette change while measuring, so they
	 * are saved and restored.
	 */
	private int Str_GetSubStringWidth(byte[] str, int offset, int len) {
		int width = 0;
		int finalLen = offset + len;
		byte nChar;
		int nEscapeLastString = s_nCurrentlyEscapeString;
		int nEscapeDigit = s_nCurrentlyEscapeDigit;
		int nFinalOffset = offset;
		int nPrevPaletteToUse = _crt_pal;
		while (nFinalOffset < finalLen) {
			nChar = str[nFinalOffset++];
			if ((nChar == 0x20) && ((nFinalOffset == finalLen) || (nFinalOffset == offset))) {
				continue;
			}
			int iCharWidth = Str_GetCharacterWidth(nChar);
			if (iCharWidth > 0) {
				width += iCharWidth + m_nStrCharSpacing;
			}

			if (nChar == 0x5E) // '^'
			{
				nChar = str[nFinalOffset++];
				if (InterpretSpecialCharacter(nChar)) {
					byte[] sTmp = GetSpecialCharacterString(nChar);
					width += Str_GetStringWidth(sTmp);
				}
			}
		}
		s_nCurrentlyEscapeString = nEscapeLastString;
		s_nCurrentlyEscapeDigit = nEscapeDigit;
		_crt_pal = nPrevPaletteToUse;

		// remove last char spacing
		width -= m_nStrCharSpacing;

		return width;
	}

	final int Str_GetStringWidth(byte[] sString) {
		return Str_GetSubStringWidth(sString, 0, Str_GetStringLen(sString));
	}

	/**
	 * Turns highlighting off and clears the key palette until Str_DrawDialogText sets one.
	 */
	static void Str_InitHighlight() {
		s_HighlightedPallete = false;
		s_keyPalette = -1;
	}

	static boolean s_wavyText = false;

	// Tabla que mide la trayectoria del curso de las letras del diaolo
	private static int s_wavyTextOffsets[] = { -2, -2,
			-2,
			-1, -1,
			0,
			1, 1,
			2, 2, 2,
			1, 1, 0,
			-1, -1
	};

	/**
	 * Draws len bytes from offset and returns the horizontal advance. HCENTER and RIGHT shift the
	 * start by the measured width and BOTTOM and VCENTER by the font height; ^ escapes draw their
	 * expansion recursively, and ~ and # switch highlighting in dialog mode.
	 */
	private int Str_DrawSubString(Graphics g, byte sString[], int x, int y, int anchor, int offset, int len) {
		int finalLen = offset + len;
		byte nChar;
		int nFinalOffset = offset;
		int finalX = x;
		int finalY = y;
		int iPrevPal = -1;
		if ((anchor & (HCENTER | RIGHT)) != 0) {
			int strW = Str_GetSubStringWidth(sString, offset, len);

			if ((anchor & RIGHT) != 0) {
				finalX -= strW;
			} else {
				// Centring subtracts half the width: width 40 at x = 100 starts at 80.
				finalX -= strW >> 1;
			}
		}

		if ((anchor & BOTTOM) != 0 || (anchor & VCENTER) != 0) {
			int fh = Str_GetFontHeight();
			if ((anchor & BOTTOM) != 0) {
				finalY -= fh;
			} else {
				finalY -= fh >> 1;
			}
		}

		while (nFinalOffset < finalLen) {
			if ((nChar = sString[nFinalOffset]) == 0x5E) // '^'
			{
				// An escape uses two bytes, the ^ and its code; the shared increment at the end of
				// the loop passes the code.
				nFinalOffset++;
				nChar = sString[nFinalOffset];
				if (InterpretSpecialCharacter(nChar)) {
					byte[] sTmp = GetSpecialCharacterString(nChar);
					finalX += Str_DrawString(g, sTmp, finalX, finalY, LEFT | TOP);
				}
			} else if (nChar == 0x7E) {
				if (s_dialogString) {
					if (s_keyPalette >= 0) {
						s_HighlightedPallete = true;
					}
				}
			} else if (nChar == 0x23) {
				if (s_dialogString) {
					s_HighlightedPallete = false;
				}
			} else if (nChar == 0x20) { // ' '
				finalX += m_nStrSpaceSize + m_nStrCharSpacing;
			} else
			{

				// The highlight palette is swapped in for this glyph only and restored after it.
				if (s_dialogString && (s_HighlightedPallete)) {
					if (s_keyPalette >= 0) {
						iPrevPal = _crt_pal;
						_crt_pal = s_keyPalette;
					}
				}

				int iCharWidth = Str_GetCharacterWidth(nChar);
				if (iCharWidth > 0) {
					// Aquí calculamos las coordenadas Y para el renderizado de
					// la letra.
					// Por defecto 0
					int finalYOffset = 0;
					if (s_wavyText) {
						// cGame.m_StateTick avanza con el tiempo.
						// nFinalOffset es el índice del carácter en el string,
						// lo que hace que cada carácter tome una "fase" distinta
						// del movimiento.
						int tickOffset = ((cGame.m_StateTick + nFinalOffset) % s_wavyTextOffsets.length);
						// Desplazamiento Y de la letra según su fase.
						finalYOffset = s_wavyTextOffsets[tickOffset];
					}
					// Valida la posición cada vez que se dibuja un carácter.
					// Si finalY + m_nStrLineSpacing + finalYOffset está dentro de un
					// rango valido se procede a renderizar
					if (finalY + m_nStrLineSpacing + finalYOffset >= 0 && finalY - m_nStrLineSpacing + finalYOffset <= 298
							&& finalY + m_nStrLineSpacing + finalYOffset >= g.getClipY()
							&& finalY - m_nStrLineSpacing + finalYOffset <= g.getClipY() + g.getClipHeight()) {
						if (m_fontType == FT_TYPE_COMPLETE) {
							PaintFrame(g, Str_GetCharFrame(nChar), finalX, finalY + finalYOffset, 0, 0, 0);
						} else {
							PaintModule(g, Str_GetCharModule(nChar), finalX, finalY + finalYOffset, 0);
						}
					}
					// The pen advances even when the glyph was culled, so later characters keep
					// their positions.
					finalX += iCharWidth + m_nStrCharSpacing;
				}
				if (s_dialogString && (s_HighlightedPallete)) {
					if (s_keyPalette >= 0) {
						_crt_pal = iPrevPal;
					}
				}
			}
			nFinalOffset++;
		}
		return finalX - x;
	}

	final int Str_DrawString(Graphics g, byte[] sString, int x, int y, int anchor) {
		return Str_DrawSubString(g, sString, x, y, anchor, 0, Str_GetStringLen(sString));
	}

	private static int s_wrapCount = 0;

	/**
	 * Splits the text into lines, by word wrap or at newlines, into s_linesBuffer, then draws
	 * lines firstLine up to endingLine one line spacing apart and returns how many lines it drew.
	 */
	final int Str_DrawText(Graphics g, byte[] sString, int x, int y,
			int anchor, int width, int firstLine, int lineCount) {
		final int nFontHeight = Str_GetFontHeight();
		int finalY = y;
		int nLines = 0, strLen = Str_GetStringLen(sString);
		// Verificar si se usa corte palabra por palabra o no
		if ((anchor & VCENTER_OF_LINE) != 0) {
			// Se ajusta el texto para que se quepa en el ancho especificado
			nLines = Str_WrapText(sString, 0, strLen - 1, width, s_linesBuffer);
			s_wrapCount++;
		}

		else {
			// Modo sin ajuste de texto por palabras
			// Separar el string dependiendo de los enter((\n)
			int newline = 0x0A;
			int first = 0;
			int last = (strLen - 1);
			int line = 0;
			s_linesBuffer[0] = -1;
			for (int i = first; i < last; i++) {

				if (sString[i] == newline) {
					line += 1;
					// Aumenta una linea; se van agregando elementos al array que
					// guarda las posiciones donde se cortan las lineas
					s_linesBuffer[line] = (short) i;
				}
			}
			line += 1;
			s_linesBuffer[line] = (short) last;
			// Quiere decir que el arreglo quedó con todas la lineas con sus ini
			// y fin de todas la líneas;
			nLines = line;

		}
		int endingLine = -1;
		endingLine = firstLine + lineCount;
		// A lineCount of zero or less draws from line firstLine to the last line.
		if (lineCount <= 0) {
			endingLine = nLines;
		}
		int linesToDraw = endingLine - firstLine;
		if ((anchor & BOTTOM) != 0) {
			// Each line's own BOTTOM anchor lifts it by the font height, so the last line ends at y.
			finalY -= m_nStrLineSpacing * (linesToDraw - 1);
		} else {
			// For several lines the block is centred: 3 lines with spacing 10 and height 8 give y
			// - 14 + 4 = y - 10, before each line's own VCENTER shift.
			if ((anchor & VCENTER) != 0) {
				if (linesToDraw > 1) {
					finalY -= (m_nStrLineSpacing * (linesToDraw - 1) + nFontHeight) >> 1;
					finalY += nFontHeight >> 1;
				}
			}
		}
		// Line j starts one byte after break j and spans to break j + 1, so it includes its break
		// character.
		for (int j = firstLine; j < endingLine; j += 1) {
			Str_DrawSubString(g, sString, x, finalY, anchor,
					s_linesBuffer[j] + 1,
					(s_linesBuffer[(j + 1)] - s_linesBuffer[j]));
			finalY += m_nStrLineSpacing;
		}
		return linesToDraw;
	}

	/**
	 * Dialog mode lets ~ and # switch the key palette on and off; a negative keyPal keeps the key
	 * palette from earlier calls.
	 */
	final int Str_DrawDialogText(Graphics g, byte sString[], int x, int y,
			int anchor, int width, int firstLine, int lineCount, int keyPal) {
		s_dialogString = true;
		if (keyPal >= 0) {
			s_keyPalette = keyPal;
		}
		int lines = Str_DrawText(g, sString, x, y, anchor, width, firstLine, lineCount);
		s_dialogString = false;
		return lines;
	}

	/* 
	 * Divide el texto en múltiples líneas si sobrepasa un
	 * un límite máximo 
	 */
	final int Str_WrapText(byte[] sString, int nInitOffset,
			int nFinalOffset, int wrapWidth, short[] lineBreaks) {
		// Tracks the line width and the width of the current word. Once the line reaches wrapWidth
		// after a space, the break goes at that space and the current word's width carries to the
		// next line. A space before ! or ? is not a break point, and a newline always breaks.
		int lines = 0;
		lineBreaks[lines] = -1;
		int curW = 0;
		int lastWordSize = 0;
		int curOffset = 0;
		int lastBlankOffset = -1;
		int nCh;
		int nEscapeLastString = s_nCurrentlyEscapeString;
		int nEscapeDigit = s_nCurrentlyEscapeDigit;
		int nPrevPaletteToUse = _crt_pal;

		for (curOffset = 0; curOffset < nFinalOffset; curOffset++) {
			byte nChar = sString[curOffset];
			// Each character costs its glyph width plus character spacing; an escape costs the
			// width of its expansion instead.
			nCh = Str_GetCharacterWidth(nChar) + m_nStrCharSpacing;
			if (nChar == 0x5E)// '^'
			{
				byte nEscChar = sString[++curOffset];
				if (InterpretSpecialCharacter(nEscChar)) {
					byte[] sTmp = GetSpecialCharacterString(nEscChar);
					nCh = Str_GetStringWidth(sTmp);
				}
			}
			lastWordSize += nCh;
			curW += nCh;
			if ((nChar == 0x20)
					&& (sString[curOffset + 1] != 0x21 && sString[curOffset + 1] != 0x3F)) // ' ',
																						// '?',
																						// '!')
			{
				lastWordSize = 0;
				lastBlankOffset = curOffset;
			}

			if ((curW >= wrapWidth) && (lastBlankOffset != -1)) {
				lines++;

				lineBreaks[lines] = (short) lastBlankOffset;
				curW = lastWordSize;
				lastBlankOffset = -1;
			} else if (nChar == 0x0A) {
				lastWordSize = 0;
				lines++;
				lineBreaks[lines] = (short) curOffset;
				curW = 0;
				lastBlankOffset = -1;
			}
		}
		// Measuring escapes advanced the escape cursors and could change the palette, so all three
		// are restored before drawing uses them.
		s_nCurrentlyEscapeString = nEscapeLastString;
		s_nCurrentlyEscapeDigit = nEscapeDigit;
		_crt_pal = nPrevPaletteToUse;
		lines++;

		lineBreaks[(lines)] = (short) nFinalOffset;
		return lines;
	}

	/**
	 * Resets the digit cursor so the next ^d reads entry 0.
	 */
	static void Str_SetEscapedDigitValue(int value, int index) {
		s_DigitValues[index] = value;
		s_nCurrentlyEscapeDigit = 0;
	}

	/**
	 * Resets the string cursor so the next ^s reads entry 0.
	 */
	static void Str_SetEscapedStringID(int stringId, int index) {
		s_StringIDs[index] = stringId;
		s_nCurrentlyEscapeString = 0;
	}

	/**
	 * Letters are upper-cased first; ^0 to ^9 set the current palette to that digit and yield no
	 * text, and every other code returns true to ask for an expansion.
	 */
	private boolean InterpretSpecialCharacter(byte character) {
		int upperChar = character;
		if (upperChar >= 0x61 && upperChar <= 0x7A) {
			upperChar -= 0x61;
			upperChar += 0x41;
		}

		if (upperChar >= 0x30 && upperChar <= 0x39) {
			_crt_pal = upperChar - 0x30;
			return false;
		}

		return true;
	}

	private byte[] versionNumber = null;

	/**
	 * ^d formats the next digit value with thousands commas, ^s returns the next string ID's text
	 * or, for ID -1, the MIDlet-Version property, and ^b returns string 29 from cGame; other codes
	 * give null.
	 */
	private byte[] GetSpecialCharacterString(byte character) {
		int escChar = character;

		if (escChar == 0x64 || escChar == 0x44) { // 0x64 corresponds to 'd'
			int number = s_DigitValues[s_nCurrentlyEscapeDigit];
			// The last byte stays zero so that Str_GetStringLen stops at the first zero byte.
			s_DigitString[s_DigitString.length - 1] = 0;
			if (number == 0) {
				s_DigitString[0] = 0x30;
				s_DigitString[1] = 0; // NULL Character
			} else {
				int i = 0;

				// Digits are written lowest first, with a comma before every third after the
				// first: 12345 becomes "543,21" and is then reversed. Zero is written as "0" by
				// the branch above.
				for (int digitCount = 0; number > 0; number /= 10) {
					if (digitCount != 0 && digitCount % 3 == 0) {
						s_DigitString[i++] = 0x2C; // ,
					}
					int digit = number % 10;

					s_DigitString[i++] = (byte) ('0' + digit);
					digitCount++;
				}
				s_DigitString[i] = 0; // NULL Character

				// Invertimos el string para que quede en el orden apropiado
				for (int j = 0, half = i / 2, temp; j < half; j++) {
					i--;
					temp = s_DigitString[i];
					s_DigitString[i] = s_DigitString[j];
					s_DigitString[j] = (byte) temp;
				}

			}
			s_nCurrentlyEscapeDigit++;
			return s_DigitString;
		} else if (escChar == 0x73 || escChar == 0x53) { // 0x73 corresponds to
																			// 's'
			int idString = s_StringIDs[s_nCurrentlyEscapeString];
			if (idString == -1) // If a string with ID = -1 is encountered, we
								// change it by the app version
			{
				if (versionNumber == null) {
					try {
						versionNumber = ((MIDlet) cGame.s_midlet).getAppProperty("MIDlet-Version").getBytes();
					} catch (Exception e) {
						versionNumber = "0.0.0".getBytes();
					}
				}

				s_nCurrentlyEscapeString++;
				return versionNumber;
			} else {
				byte[] string = cGame.GetString(idString);
				s_nCurrentlyEscapeString++;
				return string;
			}
		} else if (escChar == 0x62 || escChar == 0x42) {
			return cGame.GetString(29);
		} else {
			return null;
		}
	}

	private static byte[] s_DigitString;
	private static int[] s_DigitValues;
	private static int[] s_StringIDs;
	/**
	 * Cursor into s_DigitValues that advances at each ^d, so repeated escapes take successive
	 * values.
	 */
	private static int s_nCurrentlyEscapeDigit;
	/**
	 * Cursor into s_StringIDs that advances at each ^s.
	 */
	private static int s_nCurrentlyEscapeString;

	private static int s_keyPalette;
	private static boolean s_HighlightedPallete;
	private static boolean s_dialogString;

	int m_fontType;
}
